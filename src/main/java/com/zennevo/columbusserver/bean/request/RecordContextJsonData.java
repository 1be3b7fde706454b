/*
 * Record content holding a comment and an attachment list; it does not extend BaseParam.
 */
package com.zennevo.columbusserver.bean.request;

import java.util.List;

public class RecordContextJsonData {
    public String comment;
    public List<DataBeanParam> attachments;
}

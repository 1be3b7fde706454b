/*
 * Submission of a filled-in paper by paper id, with owner and creator ids, remarks, attachments
 * and a list of answers.
 */
package com.zennevo.columbusserver.bean.request;

import java.util.List;

public class ListParam extends BaseParam {

    public String remarks;

    public String navpath;

    public int paper_id;

    public int belonger_id;

    public int creator_id;

    public List<DataBeanParam> attachments;

    public List<AnswerParam> answers;

}

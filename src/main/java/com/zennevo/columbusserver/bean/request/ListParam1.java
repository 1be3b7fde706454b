package com.zennevo.columbusserver.bean.request;

import java.util.List;

/**
 * Answer to one question: chosen options and/or free text.
 */
public class ListParam1 extends BaseParam {

    public int id;

    public List<ListParam2> options;

    public String text_answer;
}

/*
 * One answer to a question: the chosen options plus a free-text answer.
 */
package com.zennevo.columbusserver.bean.request;

import java.util.List;

public class AnswerParam extends BaseParam {

    public int id;

    public List<AnswerOptionParam> options;

    public String text_answer;
}

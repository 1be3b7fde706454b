/*
 * A submitted paper read back: the paper, its category, the stored answers and attachments, a
 * conclusion comment and remarks.
 */
package com.zennevo.columbusserver.bean.response;

import com.zennevo.columbusserver.bean.request.AnswerParam;
import com.zennevo.columbusserver.bean.request.DataBeanParam;

import java.util.List;

public class ListResponse_two extends BaseResult {

    /**
     * Reuses ListResponse.Paper and the request beans AnswerParam and DataBeanParam, so answers
     * come back in the same shape that ListParam sends them.
     */
    public ListResponse.Paper paper;
    public Category category;
    public List<AnswerParam> answers;
    public List<DataBeanParam> attachments;
    public EvaluationConclusion evaluation_conclusion;
    public String remarks;

    public class Category {
        public int id;
        public String title;
        public int status;

    }

    public class EvaluationConclusion {
        public String comment;

    }


}

/*
 * One evaluation paper in full: its questions, each with its options and per-option scores.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.List;

public class ListResponse extends BaseResult {

    public Paper data;

    /**
     * Same fields as EvaluationListResponse.EvaluationPaper in another order, plus the question
     * list.
     */
    public class Paper {
        public int id;
        public int category_id;
        public String title;
        public String description;
        public int hits;
        public int favorites;
        public int submits;
        public List<Question> questions;
        public int status;
    }

    /**
     * paper_id points back to the owning Paper; sort and title_type appear on both questions and
     * options.
     */
    public class Question {
        public int id;
        public String title;
        public int type;
        public int max_select;
        public int min_select;
        public int sort;
        public int title_type;
        public int status;
        public int paper_id;
        public List<Option> options;
    }

    /**
     * Each option carries its own score and links back to its Question through question_id.
     */
    public class Option {
        public int id;
        public String title;
        public int question_id;
        public int score;
        public int sort;
        public int title_type;
        /**
         * Int here, while AnswerOptionParam sends text_expand as a String.
         */
        public int text_expand; //填写内容
    }


}

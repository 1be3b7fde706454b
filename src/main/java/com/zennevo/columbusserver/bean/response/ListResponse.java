package com.zennevo.columbusserver.bean.response;

import java.util.List;

public class ListResponse extends BaseResult {

    public ListResponse1 data;

    /**
     * Paper with its questions.
     */
    public class ListResponse1 {
        public int id;
        public int category_id;
        public String title;
        public String description;
        public int hits;
        public int favorites;
        public int submits;
        public List<ListResponse2> questions;
        public int status;
    }

    public class ListResponse2 {
        public int id;
        public String title;
        public int type;
        /**
         * Limits on how many options may be chosen.
         */
        public int max_select;
        public int min_select;
        public int sort;
        public int title_type;
        public int status;
        public int paper_id;
        public List<ListResponse3> options;
    }

    public class ListResponse3 {
        public int id;
        public String title;
        public int question_id;
        public int score;
        public int sort;
        public int title_type;
        /**
         * Int here, while ListParam2 sends text_expand as a String.
         */
        public int text_expand; //填写内容
    }


}

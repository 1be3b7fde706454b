package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;
import java.util.List;

public class EvaluationListResponse extends BaseResult {

    public List<EvaluationListResponse1> data;

    /**
     * Category of papers; the papers list holds its evaluations.
     */
    public class EvaluationListResponse1 implements Serializable {
        public int id;
        public String title;
        public int status;
        public List<EvaluationListResponse2> papers;
    }

    /**
     * Paper summary with hits, favorites and submit counts.
     */
    public class EvaluationListResponse2 implements Serializable {
        public int id;
        public String title;
        public String description;
        public int hits;
        public int favorites;
        public int submits;
        public int category_id;
        public int status;
    }
}

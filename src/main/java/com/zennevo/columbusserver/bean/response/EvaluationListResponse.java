/*
 * Evaluation catalog: categories, each holding its papers with counts of hits, favorites and
 * submits.
 */
package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;
import java.util.List;

public class EvaluationListResponse extends BaseResult {

    public List<EvaluationCategory> data;

    /**
     * Non-static inner class, so each instance holds a reference to the enclosing response, and
     * serializing it writes that response too.
     */
    public class EvaluationCategory implements Serializable {
        public int id;
        public String title;
        public int status;
        public List<EvaluationPaper> papers;
    }

    /**
     * category_id links a paper back to the EvaluationCategory that lists it.
     */
    public class EvaluationPaper implements Serializable {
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

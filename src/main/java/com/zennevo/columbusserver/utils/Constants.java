/*
 * Shared numeric and text constants: a page size, Chinese labels for a money unit and a rank
 * prefix and suffix, a parameter key, and two groups of int codes.
 */
package com.zennevo.columbusserver.utils;

public class Constants {
    public static final int PAGE_SIZE = 10;

    public static final String STR_MONEY_UNIT = "元";

    public static final String STR_SORT_FIRST = "第";

    public static final String STR_SORT_UNIT = "名";

    public static final String PARAM_QUERY_STATE = "query_state";

    /**
     * Codes within each group run consecutively from 0.
     */
    public static final int PARAM_CUSTOMER_ALL      = 0;
    public static final int PARAM_CUSTOMER_FIFTEEN  = 1;
    public static final int PARAM_CUSTOMER_THIRTY   = 2;


    public static final int PARAM_TASK_OFFLINE_CUR      = 0;
    public static final int PARAM_TASK_OFFLINE_NOT_START = 1;
    public static final int PARAM_TASK_OFFLINE_FINISHED = 2;
    public static final int PARAM_TASK_OFFLINE_CANCELED = 3;
}

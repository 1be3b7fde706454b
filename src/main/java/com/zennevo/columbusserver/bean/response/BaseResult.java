/*
 * Common response base: a result status string plus a message, inherited by the response classes
 * that extend it.
 */
package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;

public class BaseResult implements Serializable {

	/**
	 * Status values to test result against; they are Strings, so compare them with equals.
	 */
	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_FAIL = "fail";
	public static final String RESULT_OVERDUE = "overdue";

	public String result;
	public String msg;

}

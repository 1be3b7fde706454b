/*
 * One chosen option of an answer: its id plus any filled-in text.
 */
package com.zennevo.columbusserver.bean.request;

public class AnswerOptionParam extends BaseParam {

	public int id;
	public String text_expand;
}

/*
 * Feedback request on one consult record, by id, with a text description.
 */
package com.zennevo.columbusserver.bean.request;

public class MsgRecordInfo extends BaseParam {
	public int recordid ;  //获取当前的咨询消息ID
	public String descript ;   //点赞或吐槽

}

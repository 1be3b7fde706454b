/*
 * Group chat text message to send: group, sender, message type and the text body.
 */
package com.zennevo.columbusserver.bean.request;

public class ImsGroupMsgTextParam extends BaseParam {

	public int groupId;
	public int fromId;
	public int fromType;
	public int messageType;
	public MessageContentText messageContent;

	public static class MessageContentText {
		public String text;
	}

}

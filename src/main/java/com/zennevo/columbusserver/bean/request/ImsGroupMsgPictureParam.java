/*
 * Group chat picture message to send: group, sender, message type, and the image URL with its
 * thumbnail.
 */
package com.zennevo.columbusserver.bean.request;

public class ImsGroupMsgPictureParam extends BaseParam {

	public int groupId;
	public int fromId;
	public int fromType;
	public int messageType;
	public MessageContentPicture messageContent;

	public static class MessageContentPicture {
		public String url;
		public String thumbnail;
	}

}

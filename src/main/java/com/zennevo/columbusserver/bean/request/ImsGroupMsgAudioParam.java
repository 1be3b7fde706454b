/*
 * Group chat audio message to send: group, sender, message type, and the audio URL with its
 * duration.
 */
package com.zennevo.columbusserver.bean.request;

public class ImsGroupMsgAudioParam extends BaseParam {

	public int groupId;
	public int fromId;
	public int fromType;
	public int messageType;
	public MessageContentAudio messageContent;

	/**
	 * Static nested class, so it can be built without an outer parameter instance.
	 */
	public static class MessageContentAudio {
		public String url;
		public long duration;
	}

}

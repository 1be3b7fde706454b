/*
 * Group chat history: each message has group, sender name, portrait and type, a long time and one
 * MessageContent.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.List;

public class ImGroupResponse extends BaseResult {

    public List<GroupMsgBean> data;

    public class GroupMsgBean {
        public int groupId;
        public int messageId;
        public int fromType;
        public int fromId;
        public String fromName;
        public int messageType;
        public long messageTime;

        public String fromPortraitUrl;

        public MessageContent messageContent;

    }

    /**
     * One shape for all message types, with text, url, thumbnail and duration; duration is a
     * String here but a long in ImsGroupMsgAudioParam.
     */
    public class MessageContent {

        public String text;    //文本型 消息体
        public String url;
        public String thumbnail;
        public String duration;
    }

}

/*
 * Send-message result whose data field is a bare int, not an object.
 */
package com.zennevo.columbusserver.bean.response;

public class ImsSendMsgResponse extends BaseResult {

    //组消息时返回消息id
    public int data;

}

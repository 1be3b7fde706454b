/*
 * Response whose data is a single signature string.
 */
package com.zennevo.columbusserver.bean.response;

//腾讯QV 获取SigBaseResult信息
public class QVSigResponse extends BaseResult {

    public String data;

}

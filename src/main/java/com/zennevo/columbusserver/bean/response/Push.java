package com.zennevo.columbusserver.bean.response;

/**
 * Push payload; each *msg flag is 1 when there are new messages of that kind.
 */
public class Push {
    public int warnmsg ;     //warnmsg : 1 有预警通知消息
    public int customermsg ;  //customermsg : 1 有客户消息
    public int onlinemsg ;  //onlinemsg : 1 有在线消息
    /**
     * Both id and consultantid stay 0 when no one is logged in.
     */
    public int id ;     //id : 0 未登录默认0
    public int consultantid ;   //consultantid : 0  未登录默认0
    public String content ; //content : 张三提交了一份单子服务报告


}

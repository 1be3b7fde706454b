/*
 * Holds bare endpoint paths as strings, for TaskManager methods that take a URL and join it to a
 * host constant themselves. Unlike ServiceMap, no response class is attached to a path. Some paths
 * repeat a ServiceMap path under another name, while others differ: UPDATE_TIME ends in applytime
 * here and in reset there.
 */
package com.zennevo.columbusserver.task;

public class ServiceMap2 {


	/**
	 * Fields are static but not final. Each is read when a request is built, so a reassignment
	 * reaches every later request.
	 */
	public static String SUBMIT_QIANG_DAN= "/columbus/api/order/consultant/pushorder/grap";
	public static String GET_CODE= "/columbus/api/account/consultant/getCheckcode";
	public static String GET_CODE2= "/columbus/api/account/consultant/getRegistcode";

	public static String ORDER_INQUIRY = "/api/charge/order"; // 订单查询
	public static String DAIKECHONGZHI = "/columbus/api/walletconsultant/buycard";// 购买套餐
	public static String SUBMIT_DAIKEZHIFU = "/columbus/api/order/consultant/rechargeforcustomer";// 提交代客支付
	public static String SET_ZHIFUPASSWORD = "/columbus/api/walletconsultant/setpaypwd";// 设置支付密码

	public static String GET_PACKAGE_LIST = "/columbus/api/order/consultant/workjoblist";// 获取包月套餐剩余次数

	public static String UPDATE_TIME = "/columbus/api/consultanttime/consultant/applytime";// 修改服务时间

	public static String SERVICE_TIME = "/columbus/api/consultanttime/consultant/timeList";// 获取服务时间

	/**
	 * LIANGBIAO_LIST and LIANGBIAO_DATA are prefixes with no trailing segment. ServiceMap's
	 * versions end in /4 and /submit.
	 */
	public static String LIANGBIAO_LIST = "/api/survey/c-papers"; // 量表列表
	public static String LIANGBIAO_DATA = "/api/survey/paper"; // 量表数据
	public static String SUBMIT_LIANGBIAO= "/api/survey/paper/consultant/submit"; // 提交量表

	public static String QING_TI_JIAN_SUBMIT_DATAINFO= "/api/signdata/submit"; //提交晴体检数据

	public static String CLASS_LIST = "/api/classroom/consultant/own"; // 获取课堂列表

	public static String SEND_IMS_ADD_FILE = "/filetransfer/ims/material/add"; // 提交消息到ims服务

	public static String IMS_SYNC_GROUP_MSG_V2 = "/api/consultant/syncgroupmsg/v2"; // 同步IMS消息

	public static String IMS_SEND_GROUP_MSG = "/api/consultant/message/group/send";// 发送IMS消息

	public static String GET_MY_RECORD = "/api/archive/archive/get";// 获取我的档案

	public static String QING_TI_JIAN_LIST_INFO = "/api/signdata/list/signdetail"; //晴提健档案详情页面各种信息

	/**
	 * SEND_PHOTO and SEND_IMS_ADD_FILE start with /filetransfer rather than /api.
	 */
	public static String SEND_PHOTO = "/filetransfer";// 发送图片

	public static String LESSION_GET_CUSTOMER_SIG = "/api/ilvb/getsig"; //获取tls小课堂用户sig路由

	public static String LESSION_GET_SMALLCLASS_INFO = "/api/classroom/customer/smallclass"; //获取小班课房间名roomName


	public static String START_CLASS = "/api/classroom/consultant/startsmallclass"; //开启小班课

	public static String END_CLASS = "/api/classroom/consultant/endsmallclass"; //结束小班课

	public static String REGIST = "/columbus/api/account/consultant/regist"; //员工注册

	/**
	 * Not the same path as ServiceMap.LOGIN, which ends in login rather than loginquerystate.
	 */
	public static String LOGIN = "/columbus/api/account/consultant/loginquerystate"; //查询当前登陆员工状态

	public static String QUERY_INFO = "/columbus/api/consultant/consultant/queryinfo"; //查询当前登陆员工信息




}

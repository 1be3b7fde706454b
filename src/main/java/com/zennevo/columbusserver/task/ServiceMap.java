/*
 * Pairs each server endpoint path with a response class, one enum constant per call the app makes.
 * TaskManager's request and post methods take a constant and turn getUrlSuffix into a full URL
 * through UrlFactory.genUrl, or use it as a log label. They also hand the constant to
 * BaseRequestCallBack together with the caller's callback, so the constant travels with the reply
 * handler. Several constants share both a path and a class and differ only in identity, such as
 * TASK_LIST and REFRESH_TASK_LIST.
 */
package com.zennevo.columbusserver.task;

import com.zennevo.columbusserver.bean.response.BaseResult;
import com.zennevo.columbusserver.bean.response.CityListResult;
import com.zennevo.columbusserver.bean.response.CustomerListResult;
import com.zennevo.columbusserver.bean.response.EvaluationListResponse;
import com.zennevo.columbusserver.bean.response.ListResponse;
import com.zennevo.columbusserver.bean.response.LoginResult;
import com.zennevo.columbusserver.bean.response.MoneyInfoResult;
import com.zennevo.columbusserver.bean.response.MsgAlertListResult;
import com.zennevo.columbusserver.bean.response.MsgCustomerListResult;
import com.zennevo.columbusserver.bean.response.MsgDetailResult;
import com.zennevo.columbusserver.bean.response.MyAssessResult;
import com.zennevo.columbusserver.bean.response.MyServicesResult;
import com.zennevo.columbusserver.bean.response.OnlineConsultListResult;
import com.zennevo.columbusserver.bean.response.OnlineReportListResult;
import com.zennevo.columbusserver.bean.response.OrderInquiryResult;
import com.zennevo.columbusserver.bean.response.QiangDanResult;
import com.zennevo.columbusserver.bean.response.RedPointResult;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.bean.response.IntResponse;
import com.zennevo.columbusserver.bean.response.SalaryHistoryResult;
import com.zennevo.columbusserver.bean.response.ServiceTimeResult;
import com.zennevo.columbusserver.bean.response.TaskListResult;
import com.zennevo.columbusserver.bean.response.UpdateVersionResult;

public enum ServiceMap {
	LOGIN("/columbus/api/account/consultant/login", LoginResult.class), // 登录
	GET_CODE("/columbus/api/account/consultant/getCheckcode", BaseResult.class), // 验证码
	UPDATE_PWD("/columbus/api/account/consultant/updatepwd",
			BaseResult.class), // 修改密码
	RESET_PWD("/columbus/api/consultant/consultant/loginupdatepwd",
			BaseResult.class), // 重置密码
	TASK_LIST("/columbus/api/order/consultant/list", TaskListResult.class), // 任务列表
	/**
	 * Same path and result class as TASK_LIST. Only the constant differs, so a callback that
	 * receives the constant can tell a refresh reply from a first load.
	 */
	REFRESH_TASK_LIST("/columbus/api/order/consultant/list",
			TaskListResult.class), // 刷新任务列表
	DEAL_START("/columbus/api/order/consultant/dealstart", BaseResult.class), // 开始处理
	DEAL_END("/columbus/api/order/consultant/dealend", BaseResult.class), // 处理完成
	ONLINE_CONSULT("/columbus/api/theme/consultant/online",
			OnlineConsultListResult.class), // 在线咨询
	REFRESH_ONLINE_CONSULT("/columbus/api/theme/consultant/online",
			OnlineConsultListResult.class), // 刷新在线咨询
	ONLINE_REPORT("/columbus/api/report/consultant",
			OnlineReportListResult.class), // 投诉报告
	REFRESH_ONLINE_REPORT("/columbus/api/report/consultant",
			OnlineReportListResult.class), // 刷新投诉报告
	ADD_REPORT("/columbus/api/report/consultant/addreport", BaseResult.class), // 添加投诉
	CUSTOMER_LIST("/columbus/api/order/consultant/mycustomer/list",
			CustomerListResult.class), // 我的客户
	CITY_LIST("/columbus/api/city/list", CityListResult.class), // 城市列表
	UPDATE_AREA("/columbus/api/customer/consultant/updatearea",
			BaseResult.class), // 服务城市
	MONEY_INFO("/columbus/api/money/info", MoneyInfoResult.class), // 我的工资
	REFRESH_MONEY_INFO("/columbus/api/money/info", MoneyInfoResult.class), // 刷新我的工资
	SALARY_HISTORY("/columbus/api/money/salaryhistory",
			SalaryHistoryResult.class), // 历史提现
	MY_ASSESS("/columbus/api/assess/consultant/list", MyAssessResult.class), // 我的评价
	SERVICE_TIME("/columbus/api/consultanttime/consultant/timeList",
			ServiceTimeResult.class), // 服务时间
	UPDATE_TIME("/columbus/api/consultanttime/consultant/reset",
			BaseResult.class), // 修改服务时间
	MSG_CUSTOMER("/columbus/api/theme/consultant",
			MsgCustomerListResult.class), // 客户消息列表
	REFRESH_MSG_CUSTOMER("/columbus/api/theme/consultant",
			MsgCustomerListResult.class), // 刷新客户消息列表
	MSG_ALERT("/columbus/api/message/consultant/list",
			MsgAlertListResult.class), // 提醒消息列表
	REFRESH_MSG_ALERT("/columbus/api/message/consultant/list",
			MsgAlertListResult.class), // 刷新提醒消息列表
	MSG_DETAIL("/columbus/api/theme/consultant/detail", MsgDetailResult.class), // 消息详情
	REPLY_MSG("/columbus/api/theme/consultant/detail/add", BaseResult.class), // 回复消息
	RED_POINT("/columbus/api/push/consultant", RedPointResult.class), // 显示小红点
	MY_SERVICES("/columbus/api/service/consultant/mylist",
			MyServicesResult.class), // 我的服务列表
	UPDATE_VERSION("/columbus/api/appversion/queryversion",
			UpdateVersionResult.class), // 检查更新
	DOWNLOAD_APK("/columbus/api/download/apk", BaseResult.class), // 下载APK
	LOGOUT("/columbus/api/consultant/consultant/loginout", BaseResult.class), // 退出登录
	/**
	 * IntResponse fits here only because it meets the Class<? extends BaseResult> bound of the
	 * constructor. NEW_MSG and SUBMIT_QIANG_DAN are the two constants that use it.
	 */
	NEW_MSG("/columbus/api/theme/consultant/hasunread", IntResponse.class), // 是否有新消息
	QIANG_DAN("/columbus/api/order/consultant/pushorder/list",
			QiangDanResult.class), // 查询抢单列表
	SUBMIT_QIANG_DAN("/columbus/api/order/consultant/pushorder/grap",
			IntResponse.class), // 提交抢单
	/**
	 * Six constants begin with /api instead of /columbus/api: this one, LIANGBIAO_LIST,
	 * SUBMIT_LIANGBIAO, LIANGBIAO_DATA, MSG_DETAIL2 and REPLY_MSG2. genUrl receives them the same
	 * way as the rest.
	 */
	Order_inquiry("/api/charge/order", OrderInquiryResult.class), // 订单查询
	/**
	 * DAIKEZHIFU, SUBMIT_DAIKEFUK and SET_ZHIFUPASSWORD use Response as their class. Their paths
	 * match DAIKECHONGZHI, SUBMIT_DAIKEZHIFU and SET_ZHIFUPASSWORD in ServiceMap2.
	 */
	DAIKEZHIFU("/columbus/api/walletconsultant/buycard", Response.class), // 购买套餐
	SUBMIT_DAIKEFUK("/columbus/api/order/consultant/rechargeforcustomer", Response.class), // 提交代客支付
	SET_ZHIFUPASSWORD("/columbus/api/walletconsultant/setpaypwd", Response.class), // 设置支付密码
	/**
	 * The path ends in a fixed segment 4, while ServiceMap2.LIANGBIAO_LIST holds the same path
	 * without it. LIANGBIAO_DATA here points at /api/survey/paper/submit, not at ServiceMap2's
	 * /api/survey/paper.
	 */
	LIANGBIAO_LIST("/api/survey/c-papers/4", EvaluationListResponse.class), // 量表列表
	SUBMIT_LIANGBIAO("/api/survey/paper/consultant/submit", Response.class), // 提交量表
	LIANGBIAO_DATA("/api/survey/paper/submit", ListResponse.class), // 量表数据

	/**
	 * MSG_DETAIL2 and REPLY_MSG2 reuse the result classes of MSG_DETAIL and REPLY_MSG with other
	 * paths. REPLY_MSG2 matches ServiceMap2.IMS_SEND_GROUP_MSG, while MSG_DETAIL2 has
	 * /api/customer/ where ServiceMap2.IMS_SYNC_GROUP_MSG_V2 has /api/consultant/.
	 */
	MSG_DETAIL2("/api/customer/syncgroupmsg/v2", MsgDetailResult.class), // 消息详情
	REPLY_MSG2("/api/consultant/message/group/send", BaseResult.class),// 回复消息

	/**
	 * The semicolon ends the constant list, so new constants go above it. The comma left after
	 * REPLY_MSG2 is legal Java.
	 */
	;

	/**
	 * A relative path only, with no host. TaskManager passes it to UrlFactory.genUrl to form the
	 * address.
	 */
	private final String mUrlSuffix;
	/**
	 * Bounded by BaseResult, so only result types can be paired with a path. It is read back
	 * through getClassType.
	 */
	private final Class<? extends BaseResult> mClazz;

	/**
	 * Enum constructors are implicitly private, so the constants above are the only instances.
	 * Nothing is checked here, and each constant passes literal, non-null arguments.
	 */
	private ServiceMap(String urlSuffix, Class<? extends BaseResult> clazz) {
		mUrlSuffix = urlSuffix;
		mClazz = clazz;
	}

	/**
	 * TaskManager reads this both to build the URL and to prefix its log lines. That includes the
	 * methods that send to a raw path instead.
	 */
	public String getUrlSuffix() {
		return mUrlSuffix;
	}

	/**
	 * Returns the class given at declaration, for example LoginResult for LOGIN and BaseResult for
	 * GET_CODE.
	 */
	public Class<? extends BaseResult> getClassType() {
		return mClazz;
	}
}

package com.zennevo.columbusserver.bean.response;

import java.util.List;

/**
 * Response listing the work orders (jobs) under an order.
 */
public class UpdataServiceTimeResponse extends BaseResult {

	public List<WorkJobData> data;

	public class WorkJobData {
		public String servicepic; // 服务项目图片地址
		public String servicename; // 服务项目名称
		public int jobsort; // 工单顺序
		public int id; // 工单id
		public int serviceid; // 服务id
		public String applytime; // 申请时间
		public int serviceduring; // 服务时长
		public String jobadvancetime; // 预约服务时间
		public String jobcanceltime; // 如果被取消取消服务的时间
		public String ordernum; // 订单号
		/**
		 * Several states exist, including -1 for cancelled, so readers must not treat negative
		 * values as invalid.
		 */
		public int jobstate; // 工单状态 0申请 1提前预约 -1取消 2开始 3结束 4删除 5放回 6成功 7失败
		public String jobstarttime; // 服务开始时间，计算服务时长，以此为准
		public String jobstartcode; // 动态码，证明服务开始
		public String jobendcode; // 动态码，证明服务结束
		public String serialnumber; // 服务流水号
		public int serviceprice; // 服务价格
		public String jobendtime; // 服务结束时间
	}


}

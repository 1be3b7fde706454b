/*
 * Reuses the whole detail screen and changes only the history query, which asks by consultant and
 * customer id instead of theme id.
 */
package com.zennevo.columbusserver.ui;

import com.zennevo.columbusserver.bean.request.BaseParam;
import com.zennevo.columbusserver.bean.request.MsgDetailParam2;

/**
 * 从我的客户进入的消息详情：没有会话 id（key_theme_id 为0），按顾问和客户查询历史消息
 */
public class MsgDetailActivity2 extends MsgDetailActivity {

	@Override
	protected BaseParam getQueryParam(int page) {
		MsgDetailParam2 param = new MsgDetailParam2();
		param.aconsultantid = mColumbusId;
		param.bcustomerid = mCustomerId;
		param.cpagenum = page;
		param.dpagesize = PAGE_SIZE;
		return param;
	}
}

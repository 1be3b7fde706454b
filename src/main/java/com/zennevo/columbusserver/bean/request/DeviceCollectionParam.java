/*
 * Device health readings for one customer: a list of groups, each with a time, sign type, device
 * name and sign values.
 */
package com.zennevo.columbusserver.bean.request;

import java.util.List;

public class DeviceCollectionParam extends BaseParam {

	public int customerid;
	public List<SignGroupParam> datadetails;

	/**
	 * Non-static inner class, so building one in plain Java needs an enclosing
	 * DeviceCollectionParam instance; the same holds for HealthSignParam.
	 */
	public class SignGroupParam {
		public long addtime;
		public String signTypeCode;
		public String devicename;
		public List<HealthSignParam> healthSignDatas;
	}

	public class HealthSignParam {
		public String signcode;
		public String value;
	}

}

package com.zennevo.columbusserver.bean.request;

import java.util.List;

public class DeviceCollectionParam extends BaseParam {

	public int customerid;
	/**
	 * Each entry is one device reading at addtime, holding its own list of sign values.
	 */
	public List<DeviceCollectionParam1> datadetails;

	/**
	 * Non-static inner class, so an instance needs an enclosing DeviceCollectionParam to be
	 * created.
	 */
	public class DeviceCollectionParam1 {
		public long addtime;
		public String signTypeCode;
		public String devicename;
		public List<DeviceCollectionParam2> healthSignDatas;
	}

	public class DeviceCollectionParam2 {
		public String signcode;
		public String value;
	}

}

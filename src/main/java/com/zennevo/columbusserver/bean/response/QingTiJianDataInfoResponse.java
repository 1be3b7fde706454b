/*
 * Health-check data reply. data is a list of SignGroupData groups, each tagged with a device and a
 * type and holding HealthSignData readings; each reading keeps its value as text, with a unit,
 * sign codes and a source device.
 */
package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;
import java.util.List;

public class QingTiJianDataInfoResponse extends BaseResult {

	public List<SignGroupData> data;
public class SignGroupData implements Serializable{
	
	public String devicename;
	public List<HealthSignData> healthSignDatas;	public String typename;
	public String typecode;	public long addtime;
	}		public class HealthSignData implements Serializable {
			public int id;		public long addtimestamp;		public int archiveid;		public String value;		public String unit;
			public String signcode;		public String signTypeCode;		public String signname;
			public String arrayvalue;
	//数据来源设备名称
	public String devicename;	public int customerid;
	}
}

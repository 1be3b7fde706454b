package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Response whose data groups health sign readings by device and sign type.
 */
public class QingTiJianDataInfoResponse extends BaseResult {

	public List<QingTiJianDataInfoResponse1> data;
public class QingTiJianDataInfoResponse1 implements Serializable{
	
	public String devicename;
	public List<QingTiJianDataInfoResponse2> healthSignDatas;	public String typename;
	public String typecode;	public long addtime;
	}		public class QingTiJianDataInfoResponse2 implements Serializable {
			public int id;		public long addtimestamp;		public int archiveid;		public String value;		public String unit;
			public String signcode;		public String signTypeCode;		public String signname;
			public String arrayvalue;
	//数据来源设备名称
	public String devicename;	public int customerid;
	}
}

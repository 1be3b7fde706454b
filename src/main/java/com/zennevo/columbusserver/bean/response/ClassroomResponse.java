package com.zennevo.columbusserver.bean.response;

import java.io.Serializable;
import java.util.List;

public class ClassroomResponse extends BaseResult {

	public List<Classroom> data;

	/**
	 * Classroom; it has the same shape as ClassList.Classroom plus description and password.
	 */
	public class Classroom implements Serializable {
		public int id;
		public String title;
		public String description;
		public int type;
		public int status;
		public int capacity;
		/**
		 * Password is an int, so any leading zeros are lost.
		 */
		public int password;
		public List<Smallclasses> smallclasses;

		public long createtime;

		public int im_theme_id;

		public int onlinenumber;
		public String imagesmall;

		public int needpay;
		public int isrecommend;   //1推荐 0 普通
	}


	/**
	 * Same fields as ClassList.SmallClass in a different order.
	 */
	public class Smallclasses implements Serializable {
		public int id;
		public String title;
		public String consultant_account;
		public String consultant_name;
		public String consultant_abstract;
		public int type;
		public long stoptime;

		public int classroom_id;
		public int consultant_id;
		public int showtype;

		public long starttime;
		public int status;
	}
}

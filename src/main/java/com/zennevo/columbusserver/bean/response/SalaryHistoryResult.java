/*
 * Salary history reply. Each entry has a creation time as text, an integer price, a memo, a type
 * code and a consultant id.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class SalaryHistoryResult extends BaseResult {

	public ArrayList<SalaryHistoryBean> data;
	
	public static class SalaryHistoryBean{
		
		public String createtime;
		public int price;
		public String memo;
		public int type;
		public int id;
		public int consultantid;
		
		

		
	}

}

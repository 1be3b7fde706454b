/*
 * Cash-out history page: each entry has amount, apply and deal times, state, bank details and
 * consultant id.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class CashoutHistoryResult extends BaseResult {

	public ArrayList<CashoutHistoryData> data;

	/**
	 * Static nested class, so it can be built without an outer result instance.
	 */
	public static class CashoutHistoryData {
		public int id;
		public int money;
		public String applytime;
		public String dealtime;
		public int applystate;
		public String bankname;
		public String cardnum;
		public String bankaddress;
		public int consultantid;
		public int messagealert;
	}

}

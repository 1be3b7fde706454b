/*
 * Customer list response: each entry gives a customer's id, name, photo, service name and service
 * time.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.ArrayList;

public class CustomerListResult extends BaseResult {

	public ArrayList<CustomerListData> data;

	public static class CustomerListData {
		public int customerid;
		public String customername;
		public String customerphoto;
		public String servicename;
		public String servicetime;
	}

}

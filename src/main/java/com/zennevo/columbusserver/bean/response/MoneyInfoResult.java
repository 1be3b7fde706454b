/*
 * Money summary: today's, this month's and total earnings, the current balance, and two sort
 * values.
 */
package com.zennevo.columbusserver.bean.response;

public class MoneyInfoResult extends BaseResult {

public MoneyInfoResultData data;

public static class MoneyInfoResultData {
	public int todayearn;
	public int monthearn;
	public int allearn;
	public int balance;
	public int allsort;
	public int monthsort;
}

}

/*
 * Request for one page of a consultant's offline tasks, filtered by query state.
 */
package com.zennevo.columbusserver.bean.request;

public class TaskOfflineListParam extends BaseParam {

	public int aconsultantid;
	public int bquerystate;
	public int cpagenum;
	public int dpagesize;

}

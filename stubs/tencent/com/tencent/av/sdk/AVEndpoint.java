// Stand-in for the Tencent AV SDK's AVEndpoint: only the completion callbacks the app subclasses.
package com.tencent.av.sdk;

public class AVEndpoint {

	public static class RequestViewListCompleteCallback {
		protected void OnComplete(String[] identifierList, AVView[] viewList, int count, int result) {
		}
	}

	public static class CancelAllViewCompleteCallback {
		protected void OnComplete(int result) {
		}
	}
}

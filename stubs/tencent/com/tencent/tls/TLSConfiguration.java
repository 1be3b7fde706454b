// Stand-in for Tencent TLS's TLSConfiguration: the sign-in settings (no sign-in service here; the
// user sig comes from the app's own server).
package com.tencent.tls;

public class TLSConfiguration {

	private static long sSdkAppid;
	private static int sAccountType;
	private static String sAppVersion;
	private static int sTimeout;

	public static void setSdkAppid(long sdkAppid) {
		sSdkAppid = sdkAppid;
	}

	public static void setAccountType(int accountType) {
		sAccountType = accountType;
	}

	public static void setAppVersion(String appVersion) {
		sAppVersion = appVersion;
	}

	public static void setTimeout(int timeout) {
		sTimeout = timeout;
	}
}

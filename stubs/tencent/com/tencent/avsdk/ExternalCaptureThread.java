// Stand-in for the Tencent AVSDK demo's ExternalCaptureThread: an external video feed (none is captured here).
package com.tencent.avsdk;

public class ExternalCaptureThread extends Thread {

	public volatile boolean canRun = true;
}

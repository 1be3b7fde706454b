// Stand-in for the Tencent AV SDK's AVAudioCtrl: the session's audio control; no audio is captured or played.
package com.tencent.av.sdk;

public class AVAudioCtrl {

	public boolean startTRAEService() {
		return true;
	}
}

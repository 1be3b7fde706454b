// Stand-in for the Tencent AV SDK's AVContext: a signed-in audio/video session (no video service here).
package com.tencent.av.sdk;

public class AVContext {

	private final AVAudioCtrl mAudioCtrl = new AVAudioCtrl();

	public AVAudioCtrl getAudioCtrl() {
		return mAudioCtrl;
	}
}

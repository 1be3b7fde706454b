// Stand-in for the Tencent AVSDK demo's QavsdkControl (as the app uses it): no video service is
// reached and no video is drawn. It keeps the session and room state and answers each step with the
// broadcast lession/MyQavControl listens for, sent with Context.sendBroadcast.
package com.tencent.avsdk.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;

public class QavsdkControl {

	public static final String ACTION_START_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE";
	public static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE";
	public static final String ACTION_ROOM_CREATE_COMPLETE = "com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE";
	public static final String ACTION_CLOSE_ROOM_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE";
	public static final String ACTION_MEMBER_CHANGE = "com.tencent.avsdk.ACTION_MEMBER_CHANGE";
	public static final String EXTRA_AV_ERROR_RESULT = "av_error_result";
	public static final String EXTRA_IDENTIFIER = "identifier";
	public static final String EXTRA_MEMBER_CHANGE_ACTION = "member_change_action";
	/** member_change_action of a member entering the room */
	public static final int MEMBER_ENTER = 1;
	/** av_error_result of a failed step */
	public static final int ERROR_FAILED = 1;

	private static QavsdkControl sInstance = null;

	private Context mContext;
	private AVContext mAVContext = null;
	private AVRoomMulti mRoom = null;
	private String mIdentifier;
	private int mRoomId;
	private boolean mIsVideo;
	private boolean mIsInStopContext = false;
	private boolean mIsLandscape;
	private View mVideoContainer;
	private int mRotation;
	private String mSelfId;
	private boolean mLocalHasVideo;

	private QavsdkControl(Context context) {
		mContext = context.getApplicationContext();
	}

	public static QavsdkControl getQavsdkControl(Context context) {
		if (sInstance == null) {
			sInstance = new QavsdkControl(context);
		}
		return sInstance;
	}

	/** Signs in with the user sig; 0 when the start was accepted, the outcome follows as a broadcast. */
	public int startContext(String identifier, String userSig) {
		if (mAVContext != null || mIsInStopContext || TextUtils.isEmpty(identifier)
				|| TextUtils.isEmpty(userSig)) {
			return ERROR_FAILED;
		}
		mIdentifier = identifier;
		mAVContext = new AVContext();
		send(new Intent(ACTION_START_CONTEXT_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, 0));
		return 0;
	}

	public boolean hasAVContext() {
		return mAVContext != null;
	}

	public AVContext getAVContext() {
		return mAVContext;
	}

	public AVRoomMulti getRoom() {
		return mRoom;
	}

	public void enterRoomOfRecAudio(int roomId, String identifier) {
		enterRoom(roomId, identifier, false);
	}

	public void enterRoomOfRecVideo(int roomId, String identifier) {
		enterRoom(roomId, identifier, true);
	}

	private void enterRoom(int roomId, String identifier, boolean isVideo) {
		if (mAVContext == null || mRoom != null) {
			send(new Intent(ACTION_ROOM_CREATE_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, ERROR_FAILED));
			return;
		}
		mRoomId = roomId;
		mIsVideo = isVideo;
		mRoom = new AVRoomMulti();
		send(new Intent(ACTION_ROOM_CREATE_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, 0));
		// the only member this stand-in knows of is the signed-in one who entered
		send(new Intent(ACTION_MEMBER_CHANGE).putExtra(EXTRA_IDENTIFIER, new String[] { mIdentifier })
				.putExtra(EXTRA_MEMBER_CHANGE_ACTION, MEMBER_ENTER));
	}

	/** Called once the room is entered, with the layout the video would be shown in. */
	public void onCreate(Context context, View videoContainer) {
		mVideoContainer = videoContainer;
	}

	public void setOrientation(boolean isLandscape, View view) {
		mIsLandscape = isLandscape;
		mVideoContainer = view;
	}

	public void setRotation(int rotation) {
		mRotation = rotation;
	}

	public void setSelfId(String selfId) {
		mSelfId = selfId;
	}

	public void setLocalHasVideo(boolean localHasVideo, String identifier) {
		mLocalHasVideo = localHasVideo;
	}

	public void exitRoom() {
		mRoom = null;
		send(new Intent(ACTION_CLOSE_ROOM_COMPLETE));
	}

	public void stopContext() {
		if (mAVContext == null) {
			return;
		}
		mIsInStopContext = true;
		mAVContext = null;
		mRoom = null;
		send(new Intent(ACTION_CLOSE_CONTEXT_COMPLETE));
	}

	public void setIsInStopContext(boolean isInStopContext) {
		mIsInStopContext = isInStopContext;
	}

	private void send(Intent intent) {
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
}

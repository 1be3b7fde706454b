/*
 * Connects the app to a small class's live audio or video room, using server polling and the AV
 * SDK's broadcast events. startMyQav reads the class status: status 0 or 1 fetches a user
 * signature at once, and status 2 first polls the server until the class reports status 1. The
 * signature starts the AV context, the start-context broadcast enters the room, and the
 * room-created broadcast attaches video to the supplied layout. When the consultant leaves, a
 * faster poll waits for the class to end and then tells the UI handler. mIsExit stops the
 * scheduled retries once stopMyQav runs.
 */
package com.vellanex.columbus.lession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;
import com.tencent.avsdk.ExternalCaptureThread;
import com.tencent.avsdk.control.QavsdkControl;
import com.tencent.tls.TLSConfiguration;
import com.zennevo.columbusserver.bean.response.ClassroomResponse;
import com.zennevo.columbusserver.bean.response.QVSigResponse;
import com.zennevo.columbusserver.bean.response.SmallClassResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

/**
 * Process-wide controller; setSmallclass must be called before startMyQav, because every request
 * and broadcast handler reads mSmallclasses.
 */
public class MyQavControl {
	// placeholder: SDK app id issued by the service
	private static final long SDK_APP_ID = 0L;

	private String TAG = "mylog";
	/**
	 * Created on the first getMyQavControl call and reused afterwards, so the Context passed first
	 * is the one that stays.
	 */
	private static MyQavControl mMyQavControl = null;
	/**
	 * Checked by mHandler before each delayed retry, so messages still queued after stopMyQav do
	 * nothing.
	 */
	private Boolean mIsExit = false;
	/**
	 * Supplies classroom_id for the URLs and room entry, id for matching server entries, showtype,
	 * and consultant_account.
	 */
	private ClassroomResponse.Smallclasses mSmallclasses = null;
	private Context mContext = null;
	private QavsdkControl mQavsdkControl = null;
	/**
	 * Layout handed to the SDK's onCreate once room entry succeeds.
	 */
	private RelativeLayout mRelativelayoutVideo = null;
	/**
	 * Receives the class status as its message what: 1 when the class goes live and 2 when it
	 * ends.
	 */
	private Handler mUIHandler = null;

	/**
	 * Registers the broadcast receiver on the given context and sets the TLS configuration before
	 * any context is started.
	 */
	public MyQavControl(Context ct) {
		mContext = ct;
		mQavsdkControl = QavsdkControl.getQavsdkControl(mContext);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_SHOW");
		intentFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_CLOSE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE");
		ct.registerReceiver(mBroadcastReceiver, intentFilter);

		TLSConfiguration.setSdkAppid(SDK_APP_ID);
		TLSConfiguration.setAccountType(2681);
		TLSConfiguration.setAppVersion("1.0");
		TLSConfiguration.setTimeout(3000);
	}

	/**
	 * Later calls return the existing instance and ignore their argument.
	 */
	public static MyQavControl getMyQavControl(Context ct) {
		if (mMyQavControl == null) {
			mMyQavControl = new MyQavControl(ct);
		}
		return mMyQavControl;
	}

	public QavsdkControl getQavsdkControl() {
		return mQavsdkControl;
	}

	public void setSmallclass(ClassroomResponse.Smallclasses sc,
			RelativeLayout rlVideo) {
		mSmallclasses = sc;
		mRelativelayoutVideo = rlVideo;
		Log.e("mylog", "MyQavControl classroom id " + sc.classroom_id);
	}

	public void setOrientation(boolean isLandscape, View view) {
		if (mQavsdkControl != null) {
			mQavsdkControl.setOrientation(isLandscape, view);
		}
	}

	public void setUIHandler(Handler hl) {
		mUIHandler = hl;
	}

	/**
	 * Clears mIsExit so that retries scheduled from here keep running.
	 */
	public void startMyQav() {
		if (mSmallclasses == null) {
			return;
		}
		mIsExit = false;
		// Any status other than 0, 1 or 2 starts nothing.
		if (mSmallclasses.status == 0 || mSmallclasses.status == 1) {
			getCustomerQVSig();
		} else if (mSmallclasses.status == 2) {
			IsLivingOfSmallclass();
		}
	}

	/**
	 * Exits the room only if an AV context exists; the close-room broadcast then stops the
	 * context.
	 */
	public void stopMyQav() {
		mIsExit = true;
		if (mQavsdkControl != null && mQavsdkControl.hasAVContext()) {
			mQavsdkControl.exitRoom(); // 关闭会后，就退出房间
		}
		// The capture thread is stopped through its canRun flag, then dropped.
		if (inputStreamThread != null) {
			inputStreamThread.canRun = false;
			inputStreamThread = null;
		}
	}

	/**
	 * The URL is the base path, the login name and a literal 2; a failed request is only logged
	 * and not retried.
	 */
	private void getCustomerQVSig() {
		String url = ServiceMap2.LESSION_GET_CUSTOMER_SIG + "/"
				+ DataUtils.getString("key_loginname") + "/" + "2";
		TaskManager.getInstance().startRequest(url, null,
				new BaseRequestCallBack2<QVSigResponse>(mContext) {
					@Override
					public void onRequestSuccess(QVSigResponse responseInfo) {
						Log.d(TAG, "QVSigResponse customer id:" + DataUtils.getInt("key_consultantid"));
						Log.d(TAG, "QVSigResponse classroom_id:" + mSmallclasses.classroom_id);
						// The login name is the identifier and the response data is the signature.
						onStartAVContext(
								"" + DataUtils.getString("key_loginname"),
								responseInfo.data);
					}

					@Override
					public void onRequestFailure(HttpException error,
							String msg) {
						Log.e("mylog", "msg  " + msg);
					}
				}, 4);
	}

	/**
	 * Created with the default constructor, so messages run on the looper of the thread that
	 * builds this object. what 0 polls for the class going live, 1 fetches the signature and 2
	 * polls for the class ending.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				if (!mIsExit) {
					IsLivingOfSmallclass();
				}
			} else if (msg.what == 1) {
				if (!mIsExit) {
					getCustomerQVSig();
				}
			} else if (msg.what == 2) {
				if (!mIsExit) {
					IsEndOfSmallclass();
				}
			}
		}
	};

	/**
	 * Polls every 3000 ms until the matching class reports status 1. The UI handler has to be set
	 * by then, because that branch uses it with no null check.
	 */
	private void IsLivingOfSmallclass() {
		String url = ServiceMap2.LESSION_GET_SMALLCLASS_INFO + "/"
				+ mSmallclasses.classroom_id;
		TaskManager.getInstance().startRequest(url, null,
				new BaseRequestCallBack2<SmallClassResponse>(mContext) {
					@Override
					public void onRequestSuccess(SmallClassResponse responseInfo) {
						// An empty or missing list counts as not live yet and schedules another
						// poll.
						if (responseInfo == null || responseInfo.data == null || responseInfo.data.size() <= 0) {
							mHandler.sendEmptyMessageDelayed(0, 3000);
							return;
						}

						// The index stays outside the loop so that the check after it can tell
						// whether any entry matched.
						int i = 0;
						for (i = 0; i < responseInfo.data.size(); i++) {
							if (mSmallclasses.id != responseInfo.data.get(i).id) {
								continue;
							}

							// Status 1 schedules the signature fetch and notifies the UI. Status 0
							// polls again. Any other status breaks out and ends polling.
							if (responseInfo.data.get(i).status == 1) {
								mHandler.sendEmptyMessageDelayed(1, 3000);
								mUIHandler
										.sendEmptyMessage(responseInfo.data.get(i).status);
							} else if (responseInfo.data.get(i).status == 0) {
								mHandler.sendEmptyMessageDelayed(0, 3000);
							}
							break;
						}
						// No entry matched: for example, with three entries and none matching, i
						// ends at 3 and the poll repeats.
						if (i == responseInfo.data.size()) {
							mHandler.sendEmptyMessageDelayed(0, 3000);
						}
					}

					@Override
					public void onRequestFailure(HttpException error,
							String msg) {
						Log.e("mylog", "msg  " + msg);
						// Network failures retry on the same 3000 ms cycle.
						mHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}, 4);
	}

	/**
	 * Checks for the end of the class every 300 ms while it still reports status 1; an empty
	 * response stops this loop without a retry.
	 */
	private void IsEndOfSmallclass() {
		String url = ServiceMap2.LESSION_GET_SMALLCLASS_INFO + "/"
				+ mSmallclasses.classroom_id;
		TaskManager.getInstance().startRequest(url, null,
				new BaseRequestCallBack2<SmallClassResponse>(mContext) {
					@Override
					public void onRequestSuccess(SmallClassResponse responseInfo) {
						if (responseInfo == null || responseInfo.data == null || responseInfo.data.size() <= 0) {
							return;
						}
						int i = 0;
						for (i = 0; i < responseInfo.data.size(); i++) {
							if (mSmallclasses.id != responseInfo.data.get(i).id) {
								continue;
							}

							// 如果课程结束
							if (responseInfo.data.get(i).status == 2
									&& mUIHandler != null) {
								// The UI handler receives status 2 after 300 ms and is skipped
								// when it is unset.
								mUIHandler
										.sendEmptyMessageDelayed(
												responseInfo.data.get(i).status,
												300);
							} else if (responseInfo.data.get(i).status == 1) {
								mHandler.sendEmptyMessageDelayed(2, 300);
							}
							break;
						}
						// No matching entry, so the check runs again after 300 ms.
						if (i == responseInfo.data.size()) {
							mHandler.sendEmptyMessageDelayed(2, 300);
						}
					}

					@Override
					public void onRequestFailure(HttpException error,
							String msg) {
						Log.e("mylog", "msg  " + msg);
						// Failures keep polling at the same 300 ms interval.
						mHandler.sendEmptyMessageDelayed(2, 300);
					}
				}, 4);
	}

	/**
	 * Does nothing when a context already exists. A nonzero result from startContext means login
	 * failed, and only a toast reports it.
	 */
	private void onStartAVContext(String userIdentifier, String strUserSig) {
		if (!mQavsdkControl.hasAVContext()) {
			int result = mQavsdkControl.startContext(userIdentifier, strUserSig);
			if (0 != result)// 鉴权登录失败
			{
				Toast.makeText(mContext, "QAVSDK start context " + "login error", 3000)
						.show();
			}

		}
	}

	/**
	 * Handles the SDK broadcasts registered in the constructor, each by comparing the exact action
	 * string.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "WL_DEBUG onReceive action = " + action);
			Log.e(TAG, "WL_DEBUG ANR StartContextActivity onReceive action = "
					+ action + " In");
			if (action.equals("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE")) {
				// The audio controller's TRAE service is started before the result is checked.
				mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
				int result = intent.getIntExtra("av_error_result",
						0);

				AVRoomMulti room = mQavsdkControl.getRoom();

				// The room is entered only when start succeeded and no room exists yet. showtype 1
				// enters with audio and any other value with video, under the login name.
				if (0 == result && null == room) {
					Log.e(TAG, "====enterRoom " + mSmallclasses.classroom_id);
					// showtype：1表示音频
					if (mSmallclasses.showtype == 1) {
						// 进房间音频
						mQavsdkControl.enterRoomOfRecAudio(
								mSmallclasses.classroom_id,
								DataUtils.getString("key_loginname"));
					} else { 
						// 进房间视频
						mQavsdkControl.enterRoomOfRecVideo(
								mSmallclasses.classroom_id,
								DataUtils.getString("key_loginname"));
					}
				} else {
					// Also shown when the start succeeded but a room already exists.
					Toast.makeText(mContext, "QAVSDK start context "
							+ "login error", 3000).show();
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE")) {
				// 已经完成停止context的操作
				mQavsdkControl.setIsInStopContext(false);
			} else if (action.equals("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE")) {
				int enterRoomResult = intent.getIntExtra(
						"av_error_result", 0);
				if (0 == enterRoomResult) {
					Log.e(TAG, "enter room success");
					mQavsdkControl.getAVContext()
							.getAudioCtrl();
					// After a successful entry, the SDK controller sets up its views inside the
					// layout given to setSmallclass.
					mQavsdkControl.onCreate(mContext, mRelativelayoutVideo);
				} else {

					Log.e("mylog", "enter room fail");
				}

			} else if (action.equals("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE")) {
				Log.e("mylog", "close room");

				// Closing the room leads to stopping the context, which later raises the
				// close-context broadcast.
				mQavsdkControl.stopContext();
			} else if (action.equals("com.tencent.avsdk.ACTION_MEMBER_CHANGE")) {
				String[] identifierArray = intent
						.getStringArrayExtra("identifier");
				int eventid = intent.getIntExtra("member_change_action", 0);
				// With no identifiers there is nothing to match, so the handler returns early and
				// skips the closing log line.
				if (identifierArray == null || identifierArray.length == 0) {
					return;
				}
				String str = "";
				for (int i = 0; i < identifierArray.length; i++) {
					str += "," + identifierArray[i];
				}
				Log.e("mylog", "＝＝＝＝＝onMemberChange＝＝＝eventid ="
						+ eventid + "   " + str);
				// cusid is set only when the consultant's account is among the changed
				// identifiers.
				String cusid = null;
				String consultantAccount = mSmallclasses.consultant_account; // 客服
				if (identifierArray != null && identifierArray.length > 0) {
					for (int i = 0; i < identifierArray.length; i++) {
						if (identifierArray[i].equals(consultantAccount)) {
							cusid = consultantAccount;
							break;
						}
					}
					// Only the consultant appearing with event id 2 triggers the end-of-class
					// check; every other combination, including event id 3 without the consultant,
					// does nothing.
					if (cusid == null && eventid == 3) {
					} else // 判断老师是否退出
					if (cusid != null && eventid == 2) {
						IsEndOfSmallclass();
					}
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE")) {
				// isEnable defaults to false when the extra is absent; the login name serves as
				// both the self id and the local video owner.
				boolean isEnable = intent.getBooleanExtra("isEnable", false);
				mQavsdkControl.setSelfId(DataUtils.getString("key_loginname"));
				mQavsdkControl.setLocalHasVideo(isEnable,
						DataUtils.getString("key_loginname"));
			}
			Log.e(TAG, "WL_DEBUG ANR StartContextActivity onReceive action = "
					+ action + " Out");
		}

	};

	private ExternalCaptureThread inputStreamThread;
	/**
	 * Only logs when the view-list request completes.
	 */
	private AVEndpoint.RequestViewListCompleteCallback mRequestViewListCompleteCallback = new AVEndpoint.RequestViewListCompleteCallback(){
		@Override
		protected void OnComplete(String [] identifierList, AVView [] viewList, int count, int result)
		{
			Log.d(TAG, "RequestViewListCompleteCallback.OnComplete========================");
		}
	};

	/**
	 * Only logs when cancelling all views completes.
	 */
	private AVEndpoint.CancelAllViewCompleteCallback mCancelAllViewCompleteCallback = new AVEndpoint.CancelAllViewCompleteCallback() {
		@Override
		protected void OnComplete(int result)
		{
			Log.d(TAG, "CancelAllViewCompleteCallback.OnComplete");
		}
	};
}

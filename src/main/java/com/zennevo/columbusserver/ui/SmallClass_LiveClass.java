/*
 * Runs a live small class. It asks the server to start the class, streams video through
 * MyQavControl into rl_video, and lets the consultant end the class. It also carries the same
 * polling group chat as the content page. The first entry of the classroom's smallclasses is the
 * class used; without one, only chat works, and start and end do nothing. mIsLive is set by a
 * successful start or a what 1 message and cleared by ending or a what 2 message. If it is still
 * set in onDestroy, the class is ended quietly. mIsExit keeps every late callback away from the
 * views.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.vellanex.columbus.lession.MyQavControl;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.ImsGroupMsgDetailAdapter;
import com.zennevo.columbusserver.bean.request.ImsGroupMsgTextParam;
import com.zennevo.columbusserver.bean.response.ClassroomResponse;
import com.zennevo.columbusserver.bean.response.ImGroupResponse;
import com.zennevo.columbusserver.bean.response.ImsSendMsgResponse;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课堂直播页：开课直播、结束直播和课堂群聊
 */
public class SmallClass_LiveClass extends BaseFragmentActivity {

	private Context context = SmallClass_LiveClass.this;

	@ViewInject(R.id.class_video)
	private RelativeLayout rl_video;
	@ViewInject(R.id.class_live_state)
	private TextView tv_state;
	@ViewInject(R.id.btn_full_screen)
	private Button btn_full_screen;
	@ViewInject(R.id.btn_end_class)
	private Button btn_end_class;
	@ViewInject(R.id.class_msg_list)
	private ListView lv_msg;
	@ViewInject(R.id.et_send)
	private EditText et_send;
	@ViewInject(R.id.btn_send)
	private Button btn_send;

	private ClassroomResponse.Classroom mClassroom;
	/**
	 * Null when the classroom has no smallclasses; startClass and endClass return early in that
	 * case.
	 */
	private ClassroomResponse.Smallclasses mSmallclass;
	private int consultantid;
	/**
	 * Created only when mSmallclass is present, so every path that reaches it has already passed
	 * the mSmallclass check.
	 */
	private MyQavControl mMyQavControl;
	/**
	 * 开课成功后为true，结束后为false；离开页面时还在直播就结束直播
	 */
	private boolean mIsLive = false;

	private ImsGroupMsgDetailAdapter adapter;
	private List<ImGroupResponse.GroupMsgBean> mThemeItemBean = new ArrayList<ImGroupResponse.GroupMsgBean>();
	/**
	 * Zero until the first non-empty chat batch; then it is the messageId of the last row, sent as
	 * msgid.
	 */
	private int mLastMsgid = 0;
	/**
	 * Set in onDestroy; chat polling, start replies and uiHandler all stop acting once it is true.
	 */
	private boolean mIsExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_class_live);

		mClassroom = (ClassroomResponse.Classroom) mBundle.getSerializable("bean");
		consultantid = DataUtils.getInt("key_consultantid");
		setTitleBar(true, mClassroom.title, null);
		// Only index 0 is used, even when the list holds more classes.
		if (mClassroom.smallclasses != null && mClassroom.smallclasses.size() > 0) {
			mSmallclass = mClassroom.smallclasses.get(0);
		}

		init();
		// Chat polling and the start request go out independently; init has already wired the
		// adapter and the video control they use.
		loadMsgDetail(0);
		startClass();
	}

	private void init() {
		// With no class, the label falls back to status 0.
		showState(mSmallclass == null ? 0 : mSmallclass.status);
		// Enabled only after the start request succeeds.
		btn_end_class.setEnabled(false);

		adapter = new ImsGroupMsgDetailAdapter(this, consultantid);
		adapter.setThemeItemList(mThemeItemBean);
		lv_msg.setAdapter(adapter);

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
		btn_full_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AVVideoFullScreenActivity.class);
				intent.putExtra("data", mClassroom);
				startActivity(intent);
			}
		});
		btn_end_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endClass(true);
			}
		});

		// The video control is bound to rl_video and uiHandler before startClass, so a start reply
		// can call startMyQav at once.
		if (mSmallclass != null) {
			mMyQavControl = MyQavControl.getMyQavControl(getApplicationContext());
			mMyQavControl.setSmallclass(mSmallclass, rl_video);
			mMyQavControl.setUIHandler(uiHandler);
		}
	}

	/**
	 * 0 maps to not started and 1 to live; every other value, such as 2 or 3, shows ended.
	 */
	private void showState(int status) {
		if (status == 0) {
			tv_state.setText("未开始");
		} else if (status == 1) {
			tv_state.setText("直播中");
		} else {
			tv_state.setText("已结束");
		}
	}

	/**
	 * 直播状态：what 1 开始直播，what 2 直播结束
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After destroy, messages from the video control change nothing.
			if (mIsExit) {
				return;
			}
			if (msg.what == 1) {
				mIsLive = true;
				showState(1);
			} else if (msg.what == 2) {
				mIsLive = false;
				showState(2);
				btn_end_class.setEnabled(false);
				// This stops the stream locally only; no END_CLASS request is sent on this path.
				mMyQavControl.stopMyQav();
			}
		}
	};

	/**
	 * 开启小班课，成功后开始直播
	 */
	private void startClass() {
		if (mSmallclass == null) {
			Toast.makeText(context, "没有可直播的课程", Toast.LENGTH_SHORT).show();
			return;
		}
		// For class id 15, the URL is START_CLASS followed by "/15".
		String url = ServiceMap2.START_CLASS + "/" + mSmallclass.id;
		TaskManager.getInstance().startRequest(url, null, new BaseRequestCallBack2<Response>(context) {
			@Override
			public void onRequestSuccess(Response responseInfo) {
				if (mIsExit) {
					return;
				}
				if (responseInfo != null && "success".equals(responseInfo.result)) {
					// Marking live here is what makes onDestroy send the end request if the page
					// is left.
					mIsLive = true;
					showState(1);
					btn_end_class.setEnabled(true);
					mMyQavControl.startMyQav();
				} else {
					// On a failed start, mIsLive stays false and the end button stays disabled.
					Toast.makeText(context, responseInfo != null && responseInfo.msg != null ? responseInfo.msg : "开课失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(HttpException error, String msg) {
				if (!mIsExit) {
					Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, 4);
	}

	/**
	 * 结束小班课并停止直播；showResult为false时是离开页面，不再更新界面
	 */
	private void endClass(final boolean showResult) {
		if (mSmallclass == null) {
			return;
		}
		// The local state and the stream stop before the request, so video ends even if the server
		// call fails.
		mIsLive = false;
		mMyQavControl.stopMyQav();
		String url = ServiceMap2.END_CLASS + "/" + mSmallclass.id;
		TaskManager.getInstance().startRequest(url, null, new BaseRequestCallBack2<Response>(context) {
			@Override
			public void onRequestSuccess(Response responseInfo) {
				// When leaving the page (showResult false) or after destroy, the reply is ignored
				// entirely.
				if (!showResult || mIsExit) {
					return;
				}
				if (responseInfo != null && "success".equals(responseInfo.result)) {
					showState(2);
					btn_end_class.setEnabled(false);
					Toast.makeText(context, "直播已结束", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, responseInfo != null && responseInfo.msg != null ? responseInfo.msg : "结束失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(HttpException error, String msg) {
				if (showResult && !mIsExit) {
					Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				}
			}
		}, 4);
	}

	/**
	 * 点击别人的头像时把他的名字放进输入框
	 */
	public void appendMention(String name) {
		et_send.append("@" + name + " ");
		et_send.setSelection(et_send.getText().length());
		et_send.requestFocus();
	}

	private void sendMsg() {
		// Trimmed, so whitespace-only input is rejected before any request.
		final String text = et_send.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		ImsGroupMsgTextParam param = new ImsGroupMsgTextParam();
		param.groupId = mClassroom.im_theme_id;
		param.fromId = consultantid;
		param.fromType = 2;
		param.messageType = 0;
		param.messageContent = new ImsGroupMsgTextParam.MessageContentText();
		param.messageContent.text = text;
		// Re-enabled in both callbacks, so at most one send is in flight at a time.
		btn_send.setEnabled(false);
		TaskManager.getInstance().startRequest(ServiceMap2.IMS_SEND_GROUP_MSG, param, new BaseRequestCallBack2<ImsSendMsgResponse>(context) {
			@Override
			public void onRequestSuccess(ImsSendMsgResponse responseInfo) {
				btn_send.setEnabled(true);
				if (responseInfo != null && "success".equals(responseInfo.result)) {
					et_send.setText("");
				} else {
					Toast.makeText(context, responseInfo != null && responseInfo.msg != null ? responseInfo.msg : "发送失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(HttpException error, String msg) {
				btn_send.setEnabled(true);
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
			}
		}, 6);
	}

	private void loadMsgDetail(final int dir) {
		String surl;
		if (dir == 0) {
			surl = ServiceMap2.IMS_SYNC_GROUP_MSG_V2 + "/" + consultantid + "/" + mClassroom.im_theme_id;
		} else {
			// The incremental form adds msgid=mLastMsgid and direction=1 to the same base URL.
			surl = ServiceMap2.IMS_SYNC_GROUP_MSG_V2 + "/" + consultantid + "/" + mClassroom.im_theme_id + "?msgid=" + mLastMsgid + "&direction=1";
		}
		TaskManager.getInstance().startRequest(surl, null, new BaseRequestCallBack2<ImGroupResponse>(context) {
			@Override
			public void onRequestSuccess(ImGroupResponse responseInfo) {
				if (mIsExit) {
					return;
				}
				if ((responseInfo != null) && (responseInfo.data != null) && (responseInfo.data.size() > 0)) {
					mThemeItemBean.addAll(responseInfo.data);
					// The newest id comes from the last row of the accumulated list, not from a
					// separate field in the reply.
					mLastMsgid = mThemeItemBean.get(mThemeItemBean.size() - 1).messageId;
					adapter.notifyDataSetChanged();
					lv_msg.setSelection(mThemeItemBean.size() - 1);
				}
				// Queued after empty batches too, keeping the 300 ms loop alive.
				handler.sendEmptyMessageDelayed(0, 300);
			}

			@Override
			public void onRequestFailure(HttpException error, String msg) {
				if (!mIsExit) {
					handler.sendEmptyMessageDelayed(0, 300);
				}
			}
		}, 6);
	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Each message starts one incremental fetch unless the page has exited.
			super.dispatchMessage(msg);
			if (!mIsExit) {
				loadMsgDetail(1);
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从全屏页面回来，把视频放回本页面
		if (mMyQavControl != null) {
			mMyQavControl.setOrientation(false, rl_video);
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before mIsExit is set; showResult false keeps its callbacks off the dying views.
		if (mIsLive) {
			endClass(false);
		}
		mIsExit = true;
		// Cancels a queued poll so the handler does not fire after destroy.
		handler.removeMessages(0);
		if (adapter != null && adapter.isPlaying()) {
			adapter.stop();
		}
		super.onDestroy();
	}

}

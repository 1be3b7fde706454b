/*
 * Shows one classroom's picture, title, description and online count, and runs its group chat:
 * messages are polled from the server, and typed text is sent to the same group. The classroom
 * arrives serialized in the launch bundle under "bean", and the consultant id comes from
 * DataUtils; both go into every request. Polling is a loop. loadMsgDetail(0) fetches the first
 * batch, and each reply queues a Handler message 300 ms later. The handler then calls
 * loadMsgDetail(1) for messages after mLastMsgid. mIsExit, set in onDestroy, ends the loop and
 * keeps late replies off the views.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.ImsGroupMsgDetailAdapter2;
import com.zennevo.columbusserver.bean.request.ImsGroupMsgTextParam;
import com.zennevo.columbusserver.bean.response.ClassroomResponse;
import com.zennevo.columbusserver.bean.response.ImGroupResponse;
import com.zennevo.columbusserver.bean.response.ImsSendMsgResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课堂内容页：课堂介绍和课堂群聊
 */
public class SmallClass_ContextActivity extends BaseFragmentActivity {

	private Context context = SmallClass_ContextActivity.this;

	@ViewInject(R.id.class_image)
	private ImageView iv_image;
	@ViewInject(R.id.class_title)
	private TextView tv_title;
	@ViewInject(R.id.class_description)
	private TextView tv_description;
	@ViewInject(R.id.class_online)
	private TextView tv_online;
	@ViewInject(R.id.class_msg_list)
	private ListView lv_msg;
	@ViewInject(R.id.et_send)
	private EditText et_send;
	@ViewInject(R.id.btn_send)
	private Button btn_send;

	private ClassroomResponse.Classroom mClassroom;
	private int consultantid;

	private ImsGroupMsgDetailAdapter2 adapter;
	/**
	 * The same list object is handed to the adapter, so appending here and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<ImGroupResponse.GroupMsgBean> mThemeItemBean = new ArrayList<ImGroupResponse.GroupMsgBean>();
	/**
	 * Stays 0 until the first non-empty batch; after that it is sent as msgid on every incremental
	 * poll.
	 */
	private int mLastMsgid = 0;
	/**
	 * Set only in onDestroy; every callback and the handler check it before touching views or
	 * polling again.
	 */
	private boolean mIsExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_class_context);

		// mBundle comes from the base class; the cast assumes a Classroom was put under "bean",
		// and it is used right away.
		mClassroom = (ClassroomResponse.Classroom) mBundle.getSerializable("bean");
		consultantid = DataUtils.getInt("key_consultantid");
		setTitleBar(true, mClassroom.title, null);

		init();
		// init must run first, because the reply handler uses adapter and lv_msg.
		loadMsgDetail(0);
	}

	private void init() {
		tv_title.setText(mClassroom.title);
		tv_description.setText(mClassroom.description);
		// For example, onlinenumber 12 and capacity 30 show "在线12/30".
		tv_online.setText("在线" + mClassroom.onlinenumber + "/" + mClassroom.capacity);
		ImageLoader.getInstance().displayImage(mClassroom.imagesmall, iv_image);

		adapter = new ImsGroupMsgDetailAdapter2(this, consultantid);
		adapter.setThemeItemList(mThemeItemBean);
		lv_msg.setAdapter(adapter);

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});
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
		// Trimmed, so input made only of spaces counts as empty and is rejected.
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
		// Stays disabled until either callback runs, so repeated taps cannot send the text twice.
		btn_send.setEnabled(false);
		TaskManager.getInstance().startRequest(ServiceMap2.IMS_SEND_GROUP_MSG, param, new BaseRequestCallBack2<ImsSendMsgResponse>(context) {
			@Override
			public void onRequestSuccess(ImsSendMsgResponse responseInfo) {
				btn_send.setEnabled(true);
				if (responseInfo != null && "success".equals(responseInfo.result)) {
					// The box is cleared only on a "success" result; any other reply keeps the
					// text so it can be sent again.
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
		// dir 0 asks without a cursor; any other value appends the cursor, so mLastMsgid 57 gives
		// "?msgid=57&direction=1".
		if (dir == 0) {
			surl = ServiceMap2.IMS_SYNC_GROUP_MSG_V2 + "/" + consultantid + "/" + mClassroom.im_theme_id;
		} else {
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
					// The cursor takes the messageId of the last element, so the server's ordering
					// decides which id is kept.
					mLastMsgid = mThemeItemBean.get(mThemeItemBean.size() - 1).messageId;
					adapter.notifyDataSetChanged();
					lv_msg.setSelection(mThemeItemBean.size() - 1);
				}
				// The next poll is queued even after an empty batch, so the loop keeps running
				// every 300 ms.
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

	/**
	 * Each message, whatever its what, triggers exactly one incremental fetch after the default
	 * dispatch.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (!mIsExit) {
				loadMsgDetail(1);
			}
		}
	};

	@Override
	protected void onDestroy() {
		mIsExit = true;
		// Drops a queued poll; a request already in flight is stopped instead by the mIsExit check
		// in its callback.
		handler.removeMessages(0);
		if (adapter != null && adapter.isPlaying()) {
			adapter.stop();
		}
		super.onDestroy();
	}

}

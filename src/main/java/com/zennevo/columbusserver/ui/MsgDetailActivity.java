/*
 * Shows one conversation with a customer and lets the consultant reply with text, a photo or a
 * voice clip. History comes in through MSG_DETAIL requests built by getQueryParam. Page 1 holds
 * the newest messages, and pull-down asks for mCurPage + 1. mRequestPage remembers which page is
 * in flight, so the response knows whether to replace the rows or add to them. Replies go out as
 * REPLY_MSG posts through sendReply. Photos and voice first pass through uploadFile, and the
 * address the upload returns becomes the reply content. isLoading and isReplying block overlapping
 * requests, and each is cleared on both success and failure.
 */
package com.zennevo.columbusserver.ui;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.MsgDetailAdapter;
import com.zennevo.columbusserver.adapter.MsgLoadMoreAdapterWraper;
import com.zennevo.columbusserver.bean.request.BaseParam;
import com.zennevo.columbusserver.bean.request.MsgDetailParam;
import com.zennevo.columbusserver.bean.request.PostPhotoParam;
import com.zennevo.columbusserver.bean.request.ReplyMsgParam;
import com.zennevo.columbusserver.bean.response.MsgDetailResult;
import com.zennevo.columbusserver.bean.response.PhotoParamResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.DateFormatUtils;
import com.zennevo.columbusserver.utils.ImageUtils;
import com.zennevo.columbusserver.utils.MyPopupwindow;

import java.io.File;

/**
 * 与一个客户的消息详情：按会话（theme id）分页查询历史消息，下拉加载更早的一页；
 * 回复文字、图片（拍照/相册，先上传）和语音（录音，先上传）。
 */
public class MsgDetailActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	@ViewInject(R.id.msg_detail_list)
	private PullToRefreshListView mListView;

	@ViewInject(R.id.msg_detail_edit)
	private EditText mEditContent;

	@ViewInject(R.id.msg_detail_btn_send)
	private Button mBtnSend;

	@ViewInject(R.id.msg_detail_btn_photo)
	private Button mBtnPhoto;

	@ViewInject(R.id.msg_detail_btn_voice)
	private Button mBtnVoice;

	private MsgDetailAdapter mListAdapter;
	private MsgLoadMoreAdapterWraper mMoreAdapter;

	/**
	 * Read from the launching bundle in onCreate. They are protected so MsgDetailActivity2 can
	 * build its own query from them.
	 */
	protected int mCustomerId;
	protected String mCustomerName;
	protected String mCustomerPhoto;
	protected int mThemeId;
	protected int mColumbusId;

	protected int PAGE_SIZE = Constants.PAGE_SIZE;//每页条数
	/**
	 * 已加载的页数，第1页是最新的消息
	 */
	private int mCurPage = 0;
	/**
	 * 正在请求的页码
	 */
	private int mRequestPage = 1;
	/**
	 * isLoading blocks a second MSG_DETAIL request. hasMore is true only when the last loaded page
	 * came back full, and it decides whether pull-down sends anything.
	 */
	private boolean isLoading = false;
	private boolean hasMore = false;

	/**
	 * 正在发送的回复，发送成功后加到列表末尾；发送中不再接受新的回复
	 */
	private ReplyMsgParam mReplyParam;
	private boolean isReplying = false;

	// 拍照保存的路径
	private String image_path;

	// 录音
	private MediaRecorder mRecorder;
	private File mRecordFile;
	private long mRecordStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);

		mCustomerId = mBundle.getInt("key_customer_id");
		mCustomerName = mBundle.getString("key_customer_name");
		mCustomerPhoto = mBundle.getString("key_customer_photo");
		// A theme id of 0 is allowed: the first page of results or the first reply supplies it
		// later.
		mThemeId = mBundle.getInt("key_theme_id");
		mColumbusId = mBundle.getInt("key_columbus_id");

		setTitleBar(true, TextUtils.isEmpty(mCustomerName) ? "消息详情" : mCustomerName, null);

		mListAdapter = new MsgDetailAdapter(this, mCustomerPhoto,
				DataUtils.getString("key_photo"));
		mMoreAdapter = new MsgLoadMoreAdapterWraper(this, mListAdapter);
		mListView.setAdapter(mMoreAdapter);
		mListView.setOnRefreshListener(this);
		// 加载失败时点击列表头重新加载
		mMoreAdapter.setLoadMoreListener(new MsgLoadMoreAdapterWraper.LoadMoreListener() {
			@Override
			public void onLoadMore(AdapterView<?> parent) {
				requestMore();
			}
		});

		// All three buttons are routed through this activity's onClick.
		mBtnSend.setOnClickListener(this);
		mBtnPhoto.setOnClickListener(this);
		mBtnVoice.setOnClickListener(this);

		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开页面时放弃未结束的录音
		if (mRecorder != null) {
			// Passing false releases the recorder without uploading.
			stopRecord(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.msg_detail_btn_send:
			String content = mEditContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
				return;
			}
			// While a reply or upload is in flight, taps are ignored and the typed text stays in
			// the box.
			if (!isReplying) {
				sendReply(0, content, 0, null);
			}
			break;
		case R.id.msg_detail_btn_photo:
			if (!isReplying) {
				sendPhoto();
			}
			break;
		case R.id.msg_detail_btn_voice:
			// The voice button toggles. If a recorder is running, this tap ends and sends the
			// recording. A new recording starts only when no reply is pending.
			if (mRecorder != null) {
				stopRecord(true);
			} else if (!isReplying) {
				startRecord();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void reload() {
		super.reload();
		showLoading();
		// reload always starts from the newest page, which replaces the whole list when it
		// returns.
		requestPage(1);
	}

	/**
	 * 下拉 加载更早的消息
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no older page, the pull-down indicator is closed at once so it does not keep
		// spinning with no request behind it.
		if (!hasMore) {
			mListView.onRefreshComplete();
			return;
		}
		requestMore();
	}

	private void requestMore() {
		if (isLoading) {
			return;
		}
		// Example: after pages 1 and 2 have loaded, mCurPage is 2 and this asks for page 3.
		// mCurPage changes only when that page succeeds.
		requestPage(mCurPage + 1);
	}

	private void requestPage(int page) {
		isLoading = true;
		// Recorded because the response handler tells a first-page replace from an older-page
		// append by this field, not by anything in the response.
		mRequestPage = page;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, ServiceMap.MSG_DETAIL,
				getQueryParam(page), token, this);
	}

	/**
	 * 按会话 id 查询第 page 页
	 */
	protected BaseParam getQueryParam(int page) {
		MsgDetailParam param = new MsgDetailParam();
		param.athemeid = mThemeId;
		param.bpagenum = page;
		param.cpagesize = PAGE_SIZE;
		return param;
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case MSG_DETAIL:
			isLoading = false;
			mListView.onRefreshComplete();
			MsgDetailResult result = (MsgDetailResult) responseInfo.baseResult;
			if ("success".equalsIgnoreCase(result.result) && result.data != null) {
				showSuccess();
				if (mThemeId == 0 && result.data.size() > 0) {
					// 没有会话 id 进入时，回复用查到的消息所属的会话
					mThemeId = result.data.get(0).themeid;
				}
				ListView listView = mListView.getRefreshableView();
				if (mRequestPage == 1) {
					mListAdapter.clearList();
					mListAdapter.addListData(result.data);
					// Page one scrolls to the bottom so the newest message is visible.
					listView.setSelection(listView.getCount() - 1);
				} else {
					mListAdapter.addListData(result.data);
					// 停在刚加载的一页的最后一条
					listView.setSelection(listView.getHeaderViewsCount() + result.data.size());
				}
				// mCurPage advances only on success, so a failed older page is asked for again by
				// the next pull-down or header tap.
				mCurPage = mRequestPage;
				// 返回10条表示还有更早的消息
				hasMore = result.data.size() == PAGE_SIZE;
				mMoreAdapter.setState(hasMore ? MsgLoadMoreAdapterWraper.STATE_NORMAL
						: MsgLoadMoreAdapterWraper.STATE_NO_MORE);
			} else if (mRequestPage == 1) {
				showNetFail();
				toastMsg(result.msg, "加载失败");
			} else {
				mMoreAdapter.setState(MsgLoadMoreAdapterWraper.STATE_NET_FAIL);
			}
			break;
		case REPLY_MSG:
			isReplying = false;
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				// Only a text reply clears the input box. Image and voice replies do not use it.
				if (mReplyParam.detailtype == 0) {
					mEditContent.setText("");
				}
				if (mThemeId == 0) {
					// 第一条回复时服务器才建立会话，重新加载以取得会话 id
					requestPage(1);
					break;
				}
				// The sent reply is added locally from mReplyParam instead of reloading. Its
				// addtime is the device's current time, not a server value.
				MsgDetailResult.MsgDetailData data = new MsgDetailResult.MsgDetailData();
				data.who = MsgDetailResult.WHO_COLUMBUS;
				data.detailtype = mReplyParam.detailtype;
				data.content = mReplyParam.content;
				data.url = mReplyParam.content;
				data.duration = mReplyParam.duration;
				data.themeid = mThemeId;
				data.addtime = DateFormatUtils.getDateStringWithT(System.currentTimeMillis());
				mListAdapter.addReplyData(data);
				ListView listView = mListView.getRefreshableView();
				listView.setSelection(listView.getCount() - 1);
			} else {
				toastMsg(responseInfo.baseResult.msg, "发送失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		if (serviceMap == ServiceMap.MSG_DETAIL) {
			isLoading = false;
			mListView.onRefreshComplete();
			// Same split as a failed result: page one gets the error view, older pages only a
			// header state.
			if (mRequestPage == 1) {
				showNetFail();
			} else {
				mMoreAdapter.setState(MsgLoadMoreAdapterWraper.STATE_NET_FAIL);
			}
		} else if (serviceMap == ServiceMap.REPLY_MSG) {
			isReplying = false;
			toastNetFail();
		}
	}

	/**
	 * 回复一条消息；detailtype 0 文字，1 图片，2 语音（content 为上传后的地址）
	 */
	private void sendReply(int detailtype, String content, int duration, String suffix) {
		// mReplyParam keeps this request's values so the success handler can build the local row.
		// It is not replaced until this reply returns, because isReplying blocks the next one.
		ReplyMsgParam param = new ReplyMsgParam();
		param.consultantid = mColumbusId;
		param.customerid = mCustomerId;
		param.themeid = mThemeId;
		param.detailtype = detailtype;
		param.duration = duration;
		param.content = content;
		param.who = MsgDetailResult.WHO_COLUMBUS;
		param.suffix = suffix;
		mReplyParam = param;
		isReplying = true;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startPost(this, ServiceMap.REPLY_MSG, param,
				token, this);
	}

	/**
	 * 上传图片或语音文件，成功后以其地址回复
	 */
	private void uploadFile(File file, final int detailtype, final int duration) {
		String name = file.getName();
		// The suffix is the text after the last dot, and a name with no dot falls back by type.
		// Example: msg_5.amr gives amr, and a photo file with no dot gives jpg.
		final String suffix = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1)
				: (detailtype == 1 ? "jpg" : "amr");
		PostPhotoParam param = new PostPhotoParam();
		param.file = file;
		param.suffix = suffix;
		// Set before the upload, so the send, photo and voice buttons stay blocked through both
		// the upload and the reply that follows it.
		isReplying = true;
		TaskManager.getInstance().startFilePost(ServiceMap2.SEND_PHOTO, param,
				detailtype == 1 ? "image" : "audio",
				new BaseRequestCallBack2<PhotoParamResponse>(this) {

					@Override
					public void onRequestSuccess(PhotoParamResponse baseResult) {
						if (baseResult != null && "success".equals(baseResult.result)
								&& baseResult.data != null) {
							// The uploaded file's original address becomes the reply content, with
							// the same suffix passed along.
							sendReply(detailtype, baseResult.data.original, duration, suffix);
						} else {
							// A failed upload clears the flag here, because no reply request will
							// follow to clear it.
							isReplying = false;
							toastMsg(baseResult == null ? null : baseResult.msg, "上传失败");
						}
					}

					@Override
					public void onRequestFailure(HttpException error, String msg) {
						isReplying = false;
						toastMsg(null, "上传失败");
					}
				}, 5);
	}

	private void toastMsg(String msg, String defaultMsg) {
		Toast.makeText(this, TextUtils.isEmpty(msg) ? defaultMsg : msg,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 选择拍照或相册
	 */
	private void sendPhoto() {
		View inflate = LayoutInflater.from(this).inflate(R.layout.activity_msg_detail_activity_addphoto, null);
		final PopupWindow popupwindow = new MyPopupwindow(inflate).getInstance();
		TextView Photograph = (TextView) inflate.findViewById(R.id.Photograph);
		TextView photo = (TextView) inflate.findViewById(R.id.photo);
		TextView off = (TextView) inflate.findViewById(R.id.off);
		Photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera app writes the photo to image_path under DCIM, and onActivityResult
				// with request code 3 reads it back from there.
				String path = Environment.getExternalStorageDirectory() + File.separator
						+ Environment.DIRECTORY_DCIM;
				new File(path).mkdirs();
				String temName = DateFormat.format("yyMMdd_hhmmss", System.currentTimeMillis()) + ".jpg";
				image_path = path + File.separator + temName;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(image_path)));
				startActivityForResult(intent, 3);
				popupwindow.dismiss();
			}
		});
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				// Request code 2 is the gallery pick. onActivityResult turns the returned URI into
				// a file path.
				startActivityForResult(i, 2);
				popupwindow.dismiss();
			}
		});
		off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery screen sends nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 2) {
			if (data != null && data.getData() != null) {
				String path = ImageUtils.getAbsoluteImagePath(this, data.getData());
				// A URI that cannot be resolved to a path is dropped silently.
				if (path != null && !path.equals("")) {
					uploadFile(new File(path), 1, 0);
				}
			}
		} else if (requestCode == 3) {
			// The existence check covers a camera app that returned OK without writing a file to
			// image_path.
			if (image_path != null && new File(image_path).exists()) {
				uploadFile(new File(image_path), 1, 0);
			}
		}
	}

	/**
	 * 开始录音，再点一次结束并发送
	 */
	private void startRecord() {
		// Each recording gets a new file in the cache folder, named by the time it started.
		mRecordFile = new File(getCacheDir(), "msg_" + System.currentTimeMillis() + ".amr");
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any setup failure the recorder is released and cleared, so the next tap on the
			// voice button starts a fresh recording instead of stopping this one.
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
			return;
		}
		mRecordStart = System.currentTimeMillis();
		mBtnVoice.setText("停止");
	}

	private void stopRecord(boolean send) {
		// Duration is counted in whole seconds, rounded down. Example: stopping 1.8 s after the
		// start gives 1, and the clip is sent. Stopping after 0.9 s gives 0 and shows the
		// too-short toast.
		int duration = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
		try {
			mRecorder.stop();
		} catch (Exception e) {
			// 录音时间过短时 stop 会失败
			send = false;
		}
		// The recorder is released and cleared on every path, so the voice button's toggle returns
		// to start mode.
		mRecorder.release();
		mRecorder = null;
		mBtnVoice.setText(R.string.msg_detail_voice);
		if (send && duration >= 1 && mRecordFile.exists()) {
			uploadFile(mRecordFile, 2, duration);
		} else if (send) {
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
		}
	}
}

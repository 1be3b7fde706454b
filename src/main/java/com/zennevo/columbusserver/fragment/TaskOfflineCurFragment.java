/*
 * Shows a service consultant's current offline task and carries it from start to finish. reload
 * requests the first page of the task list, and onRequestSuccess passes the list to setData, which
 * fills the views from the first entry and a next-task preview from the second. Submitting the
 * begin code starts a one-minute Timer whose ticks go through mHandler to show elapsed minutes
 * and, once the booked minutes are used up, loop an alarm sound. The start order number and time
 * are also saved through DataUtils, so the counter resumes after a reload. The end code request,
 * preceded by a cash-payment confirmation when cash is owed, stops the counter and clears that
 * saved state.
 */
package com.zennevo.columbusserver.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.DealEndParam;
import com.zennevo.columbusserver.bean.request.DealStartParam;
import com.zennevo.columbusserver.bean.request.TaskOfflineListParam;
import com.zennevo.columbusserver.bean.response.BaseResult;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.bean.response.TaskListResult;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.ui.UpdataServiceTimeActivity;
import com.zennevo.columbusserver.ui.ZhenLiaoRiZhiActivity;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.MyPopupwindow;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each request is sent with this fragment as the callback, so every response arrives in
 * onRequestSuccess or onRequestFailure, told apart by its ServiceMap.
 */
public class TaskOfflineCurFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
	@ViewInject(R.id.offline_cur_scrollview)
	private PullToRefreshScrollView mScrollView;
	@ViewInject(R.id.offline_cur_img_user)
	private RoundedImageView mImgUser;
	@ViewInject(R.id.offline_cur_txt_user)
	private TextView mTxtUser;
	@ViewInject(R.id.offline_cur_txt_status)
	private TextView mTxtStatus;
	@ViewInject(R.id.offline_cur_txt_type)
	private TextView mTxtType;
	@ViewInject(R.id.offline_cur_txt_adress)
	private TextView mTxtAddress;
	@ViewInject(R.id.offline_cur_txt_cost)
	private TextView mTxtCost;
	@ViewInject(R.id.offline_cur_txt_time)
	private TextView mTxtTime;
	@ViewInject(R.id.offline_cur_txt_remarks)
	private TextView remarks;
	@ViewInject(R.id.offline_cur_txt_phone)
	private TextView mTxtPhone;
	@ViewInject(R.id.offline_cur_btn_dial)
	private Button mBtnDial;
	@ViewInject(R.id.offline_cur_txt_total)
	private TextView mTxtTotal;
	@ViewInject(R.id.offline_cur_txt_started_time)
	private TextView mTxtStartedTime;
	@ViewInject(R.id.offline_cur_txt_begin_code)
	private EditText mEditBeginCode;
	@ViewInject(R.id.offline_cur_ll_started)
	private View mViewStarted;
	@ViewInject(R.id.offline_cur_ll_begin)
	private View mViewBegin;
	@ViewInject(R.id.offline_cur_btn_begin_code)
	private Button mBtnBeginCode;
	@ViewInject(R.id.offline_cur_txt_end_code)
	private EditText mEditEndCode;
	@ViewInject(R.id.offline_cur_btn_end_code)
	private Button mBtnEndCode;
	@ViewInject(R.id.offline_cur_ll_end)
	private View mViewEnd;
	@ViewInject(R.id.offline_cur_txt_next_time)
	private TextView mTxtNextTime;
	@ViewInject(R.id.offline_cur_txt_next_address)
	private TextView mTxtNextAddress;
	@ViewInject(R.id.offline_cur_txt_goodsid)
	private TextView goodsid;
	@ViewInject(R.id.view_line)
	private View view_line;
    @ViewInject(R.id.tv_service_name)
    private TextView tv_service_name;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_package_time)
    private TextView tv_package_time;
    @ViewInject(R.id.iv_icon)
    private ImageView iv_icon;
    @ViewInject(R.id.tv_more_service)
    private TextView tv_more_service;
    @ViewInject(R.id.ly_show_package)
    private View ly_show_package;
    @ViewInject(R.id.tv_after_service_time)
    private TextView tv_after_service_time;
    @ViewInject(R.id.ly_after_service_time)
    private LinearLayout ly_after_service_time;
    @ViewInject(R.id.bt_remember)
    private Button bt_remember ;
      @ViewInject(R.id.tv_first_time_name)
    private TextView tv_first_time_name;
      
    @ViewInject(R.id.ly_next_service)
    private View ly_next_service;
    @ViewInject(R.id.next_line)
    private View next_line;
    @ViewInject(R.id.ly_next_address)
    private View ly_next_address;
    
    @ViewInject(R.id.ly_xianjinzhifu)
    private View ly_xianjinzhifu;
    
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    
    
    @ViewInject(R.id.xianjinzhifu)
    private TextView xianjinzhifu;

    /**
     * Cash amount copied from the current task in setData. A positive value with the cash row
     * visible sends the end code through the payment popup, and the amount is also placed in the
     * popup text and the payment URL.
     */
    private int topayoffline;
	/**
	 * Only one counter runs at a time, because startCountDown cancels any earlier timer before
	 * creating a new one.
	 */
	private Timer timer;
	/**
	 * Alarm player, created lazily by mHandler and reset before each reuse; it is stopped on
	 * refresh and at the end of service, and released in onDestroy.
	 */
	private MediaPlayer mp;
	
	
	/**
	 * Last task list response; the more-service and record buttons read its first entry, which is
	 * the same entry setData displayed.
	 */
	private TaskListResult result ;

	/**
	 * Id of the current task, 0 until setData runs; begin and end submissions both require it to
	 * be above 0.
	 */
	private int orderid;
	private String ordernum;

	/**
	 * Booked minutes for the current task, ssduring times orderperperson, e.g. 45 × 2 = 90; the
	 * timer asks for the alarm once elapsed minutes reach this value.
	 */
	private int servicetime;
	/**
	 * Reassigned from getActivity() in onCreateView; used to start the detail activities and to
	 * send the payment request.
	 */
	private Context context = getActivity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_task_offline_cur, container, false);
		context = getActivity();
		// The empty view stays up until the first task list response replaces it.
		showNoData();
    	reload();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mScrollView.setOnRefreshListener(this);
		
		bt_remember.setOnClickListener(this);
		mBtnDial.setOnClickListener(this);
		mBtnBeginCode.setOnClickListener(this);
		mBtnEndCode.setOnClickListener(this);
		tv_more_service.setOnClickListener(this);
		tv_type.setVisibility(View.GONE);
		tv_date.setVisibility(View.GONE);
		
		// The empty and network-failure views belong to the activity's layout; tapping either one
		// retries the list request.
		getActivity().findViewById(R.id.no_data_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 reload();
			}
		});	
		getActivity().findViewById(R.id.net_fail_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 reload();
			}
		});
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case TASK_LIST:
			showSuccess();
			mScrollView.onRefreshComplete();
			result = (TaskListResult) responseInfo.baseResult;
			// A result other than "success", or a null or empty data list, falls back to the
			// empty view.
			if ("success".equals(result.result)) {
				if (null != result.data && result.data.size() > 0) {
					setData(result.data);
				} else {
					showNoData();
				}
			}else{
				showNoData();
			}
			break;
		case REFRESH_TASK_LIST:
			showSuccess();
			mScrollView.onRefreshComplete();
			result = (TaskListResult) responseInfo.baseResult;
			if ("success".equals(result.result) 
					&& null != result.data && result.data.size() > 0) {
				setData(result.data);
			} else {
				// 提示暂无数据
				showNoData();
				toastNoData();
			}
			break;
		case DEAL_START:
			// On success the order number and current time are saved, so setData can restart the
			// counter from this moment if the list is reloaded before the server reports the order
			// as started.
			if ("success".equals(responseInfo.baseResult.result)) {
				long starttime = System.currentTimeMillis();
				DataUtils.saveString("key_task_start_num", ordernum);
				DataUtils.saveLong("key_task_start_time", starttime);
				startTaskCode(starttime);
			}else {
				Toast.makeText(getActivity(), responseInfo.baseResult.msg, Toast.LENGTH_SHORT).show();
			}
			// Re-enabled on both outcomes, since submitBeginCode disabled it while the request was
			// pending.
			mBtnBeginCode.setClickable(true);
			break;
		case DEAL_END:
			BaseResult dealEndResult = responseInfo.baseResult;
			// On success the saved start keys are cleared, the counter and alarm stop and the
			// views return to the not-started layout; init runs after stopCountDown, so init's
			// status text is the one that remains.
			if ("success".equals(dealEndResult.result)) {
				Toast.makeText(getActivity(), dealEndResult.msg, Toast.LENGTH_SHORT).show();
				DataUtils.removeData("key_task_start_num");
				DataUtils.removeData("key_task_start_time");
				stopCountDown();
				init();
				mEditEndCode.setText("");
				mEditBeginCode.setEnabled(true);
			}else {
				Toast.makeText(getActivity(), dealEndResult.msg, Toast.LENGTH_SHORT).show();
			}
			// The list is reloaded on both outcomes, so the task shown again comes from the
			// server.
			reload();
			mBtnEndCode.setClickable(true);
			break;
		case SUBMIT_DAIKEFUK:
			Response response = (Response) responseInfo.baseResult;
			// A successful cash payment is followed at once by the end code submission, using the
			// text still in the field; a failure only shows the server message.
			if (null!= response && response.result.equals("success")) {
				submitEndCode(mEditEndCode.getText().toString());
			}else if (null != response) {
				Toast.makeText(getActivity(), response.msg, Toast.LENGTH_SHORT).show();
			}
			reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		if (serviceMap == ServiceMap.REFRESH_TASK_LIST) {
			mScrollView.onRefreshComplete();
			toastNetFail();
		} else if (serviceMap == ServiceMap.TASK_LIST) {
			showNetFail();
		} 
		mBtnBeginCode.setClickable(true);
		mBtnEndCode.setClickable(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		 // A pull stops any playing alarm before reloading; the counter itself keeps running.
		 if (null!=mp) {
			mp.stop();
		}
		 reload();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.offline_cur_btn_begin_code:
			// Submits only when the field has text and a task is loaded (orderid above 0).
			if (!TextUtils.isEmpty(mEditBeginCode.getText().toString())&&orderid > 0) {
				submitBeginCode(mEditBeginCode.getText().toString());
			} else {
				Toast.makeText(getActivity(), "开始码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.offline_cur_btn_end_code:
			if (!TextUtils.isEmpty(mEditEndCode.getText().toString())&&orderid > 0) {
				// When cash was collected offline, the popup asks for confirmation, and the end
				// code is sent only after the payment succeeds, through the SUBMIT_DAIKEFUK case
				// in onRequestSuccess.
				if(ly_xianjinzhifu.getVisibility() == View.VISIBLE && topayoffline > 0){
					showPOP();
				}else{
					submitEndCode(mEditEndCode.getText().toString());
				}
			} else {
				Toast.makeText(getActivity(), "结束码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.offline_cur_btn_dial:
			if (!TextUtils.isEmpty(mTxtPhone.getText().toString())) {
				VellanexUtils.startDialActivity(getActivity(), mTxtPhone.getText().toString());
			}
			break;
		case R.id.tv_more_service:
			// Opens the service-time screen for the order of the first list entry.
			TaskListResult.TaskListResultData taskListResultData =  result.data.get(0);
			Intent intent = new Intent(context,UpdataServiceTimeActivity.class);
			intent.putExtra("ordernum", taskListResultData.ordernum);
			intent.putExtra("bool", true);
			context.startActivity(intent);
			break;
		case R.id.bt_remember:
			Intent i = new Intent(context, ZhenLiaoRiZhiActivity.class);
			i.putExtra("user_id",  result.data.get(0).customerid);
			context.startActivity(i);
			break;
		}
	}
	
	/**
	 * Builds a confirmation popup that names topayoffline twice. For example, 50 gives a message
	 * about 50元 in cash received and 50元 paid from the consultant's account. btn_off sends the
	 * payment and closes the popup; btn_in only closes it.
	 */
	private void showPOP(){
		LayoutInflater inflater = (LayoutInflater) getActivity().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup add_coupon = (ViewGroup) inflater.inflate(R.layout.dialog, null, true);
		MyPopupwindow mypop = new MyPopupwindow(add_coupon);
		final PopupWindow instance = mypop.getInstance();

		TextView id_text_view = (TextView) add_coupon.findViewById(R.id.id_text_view);
		String msg="您线下已经收取客户现金"+topayoffline+"元，确认从您的账号为客户支付"+topayoffline+"元";
		id_text_view.setText(msg);
		
		Button btn_off = (Button) add_coupon.findViewById(R.id.btn_off);
		btn_off.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitDaikefukuan();
				instance.dismiss();
			}
		});
		
		
		Button btn_in = (Button) add_coupon.findViewById(R.id.btn_in);
		btn_in.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				instance.dismiss();
			}
		});
	
	}

	@Override
	protected void reload() {
		super.reload();
		showLoading();
		requestTask(ServiceMap.TASK_LIST);
	}

	/**
	 * Always asks for page 1, of size Constants.PAGE_SIZE, in the offline-current query state,
	 * with the stored consultant id and token; the response comes back under the given ServiceMap.
	 */
	private void requestTask(ServiceMap serviceMap) {
		TaskOfflineListParam mParam = new TaskOfflineListParam();
		mParam.aconsultantid = DataUtils.getInt("key_consultantid");
		mParam.bquerystate = Constants.PARAM_TASK_OFFLINE_CUR;
		mParam.cpagenum = 1;
		mParam.dpagesize = Constants.PAGE_SIZE;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(), serviceMap, mParam, token, this);
	}

	/**
	 * Puts the views in the not-started layout: begin code input shown and empty, and the elapsed
	 * time, end section and divider hidden.
	 */
	private void init() {
		mTxtStatus.setText("未开始");
		mEditBeginCode.setText("");
		mTxtStartedTime.setText("");
		mViewStarted.setVisibility(View.GONE);
		mViewBegin.setVisibility(View.VISIBLE);
		mViewEnd.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
	}

	/**
	 * Hides the next-task section first, so a one-entry list leaves no stale preview from an
	 * earlier load.
	 */
	private void setData(ArrayList<TaskListResult.TaskListResultData> data) {
		next_line.setVisibility(View.GONE);
		ly_next_service.setVisibility(View.GONE);
		ly_next_address.setVisibility(View.GONE);
		mBtnBeginCode.setVisibility(View.VISIBLE);
		showSuccess();
		if (data.size() > 0) {
			TaskListResult.TaskListResultData curTask = data.get(0);
			orderid = curTask.id;
			ordernum = curTask.ordernum;
			ImageTaskManager.displayIcon(getActivity(), mImgUser, curTask.customerphoto, R.drawable.icon_user_default);
			// A contentfile of 0 hides the record button; any other value shows it.
			if (curTask.contentfile == 0) {
				bt_remember.setVisibility(View.GONE);
			}else {
				bt_remember.setVisibility(View.VISIBLE);
			}
			String money = "";
			// Price text, e.g. ordermoney 100, ssduring 60 and orderperperson 2 give 100元/60分钟*2人次
			// for a single service and 100元*2人次 for a package. Other ispackage values leave the
			// text empty and the package views as they were.
			if (curTask.ispackage == 0) {
				ly_show_package.setVisibility(View.GONE);
				money = curTask.ordermoney + "元/" + curTask.ssduring + "分钟" + "*" + curTask.orderperperson + "人次";
				ly_after_service_time.setVisibility(View.GONE);
				tv_first_time_name.setText("预约时间:");
			} else if (curTask.ispackage == 1) {
				ly_show_package.setVisibility(View.VISIBLE);
				money = curTask.ordermoney + "元" + "*" + curTask.orderperperson + "人次";
				tv_first_time_name.setText("首次服务时间:");
				ly_after_service_time.setVisibility(View.VISIBLE);
			}

			String time = null;
			// Period codes: 0 不限, 1 上午, 2 下午, and any other value 晚上.
			if (curTask.otherservicetimeperiod == 0) {
				time = "不限";
			} else {
				if (curTask.otherservicetimeperiod == 1) {
					time = "上午";
				} else if (curTask.otherservicetimeperiod == 2) {
					time = "下午";
				} else {
					time = "晚上";
				}
		}
			tv_after_service_time.setText(time);
			mTxtCost.setText(money);
			tv_package_time.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", curTask.currentadvancetime));
			ImageLoader instance = ImageLoader.getInstance();
			instance.displayImage(curTask.currentservicepic, iv_icon);
			tv_service_name.setText(curTask.currentservicename);
			
			String name = curTask.currentserviceprice+"元/"+curTask.currentserviceduring+"分钟";
			tv_price.setText(name);
			mTxtUser.setText(VellanexUtils.null2String(curTask.customername));
			mTxtPhone.setText(VellanexUtils.null2String(curTask.phone));
			mTxtAddress.setText(VellanexUtils.null2String(curTask.address));
			mTxtTime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", curTask.advancetime));
			mTxtType.setText(VellanexUtils.null2String(curTask.ssname));
			goodsid.setText(curTask.ordernum);
			servicetime = curTask.ssduring * curTask.orderperperson;
			// orderstate 2 means the server already holds a start time, so the counter restarts
			// from servicestarttime and the server's begin code is shown, locked.
			if (curTask.orderstate == 2) {
				long time1 = VellanexUtils.formatDate3(curTask.servicestarttime).getTime();
				Date d = new Date(time1);
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				sf.format(d);
				startTaskCode(time1);
				mViewBegin.setVisibility(View.VISIBLE);
				mEditBeginCode.setText(curTask.servicestartcode);
			}
			remarks.setText(curTask.memo);
			// Total is orderperperson times ordermoney, e.g. 2 × 100 = 200元.
			mTxtTotal.setText((curTask.orderperperson * curTask.ordermoney) + "元");
			String saveNum = DataUtils.getString("key_task_start_num");
			// Resumes from the locally saved start only when the server has not reported a start
			// and the saved order number matches this order.
			if (curTask.orderstate != 2 && !TextUtils.isEmpty(saveNum) && saveNum.equals(ordernum)) {
				long saveTime = DataUtils.getLong("key_task_start_time");
				startTaskCode(saveTime);
			}
			
			this.topayoffline =  curTask.topayoffline;
			// paytype 0 hides the cash row, and paytype 1 with a positive amount shows it; any
			// other combination leaves its visibility as it was.
			if(curTask.paytype==0){
				ly_xianjinzhifu.setVisibility(View.GONE);
			}else if(curTask.paytype==1&&topayoffline>0){
				ly_xianjinzhifu.setVisibility(View.VISIBLE);
			}
			xianjinzhifu.setText(topayoffline+"元");
		}
		// The second entry, if there is one, fills the next-task time and address.
		if (data.size() > 1) {
			next_line.setVisibility(View.VISIBLE);
			ly_next_service.setVisibility(View.VISIBLE);
			ly_next_address.setVisibility(View.VISIBLE);
			TaskListResult.TaskListResultData nextTask = data.get(1);
			mTxtNextTime.setText(VellanexUtils.formatDate("MM月dd日 HH:mm", nextTask.advancetime));
			mTxtNextAddress.setText(VellanexUtils.null2String(nextTask.address));
		}
	}

	private void submitBeginCode(String begincode) {
		// The button stays unclickable until the DEAL_START response or a failure callback makes
		// it clickable again.
		mBtnBeginCode.setClickable(false);
		DealStartParam param = new DealStartParam();
		param.aorderid = String.valueOf(orderid);
		param.bservicestartcode = begincode;
		param.cordernum = ordernum;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(), ServiceMap.DEAL_START, param, token, this);
	}
	
	private void submitDaikefukuan(){
		// The payment request carries its values in the URL path (base, order number, consultant
		// id, amount) and sends no parameter object.
		String url =ServiceMap2.SUBMIT_DAIKEZHIFU+"/"+ordernum
				+"/"+DataUtils.getInt("key_consultantid")+"/"+topayoffline;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(context, 
				ServiceMap.SUBMIT_DAIKEFUK, url,null,token, this,false);
	}

	private void submitEndCode(String endcode) {
		// Blocked the same way as the begin button until DEAL_END answers or a request fails.
		mBtnEndCode.setClickable(false);
		DealEndParam param = new DealEndParam();
		param.aorderid = String.valueOf(orderid);
		param.bserviceendcode = endcode;
		param.cordernum = ordernum;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(), ServiceMap.DEAL_END, param, token, this);
	}

	/**
	 * Switches to the started layout, locks the begin code and starts the counter from starttime,
	 * which lies in the past when resuming.
	 */
	private void startTaskCode(final long starttime) {
		mTxtStatus.setText("已开始");
		mViewStarted.setVisibility(View.VISIBLE);
		mBtnBeginCode.setVisibility(View.GONE);
		mViewEnd.setVisibility(View.VISIBLE);
		mEditBeginCode.setEnabled(false);
		startCountDown(starttime);
	}

	private void startCountDown(final long starttime) {
		if (null != timer) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// Elapsed minutes are counted from starttime. For example, a start 30 min 40 s ago
				// gives 1840 s and 30 min; with servicetime 30 the alarm message is sent on this
				// tick and on every later one.
				long startedtime = (System.currentTimeMillis() - starttime) / 1000;
				int startedMin = (int) startedtime / 60;
				// service time used up: ask the handler to play the alarm
				if (servicetime - startedMin <= 0) {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
				// The timer thread hands the minute count to mHandler as arg1 instead of touching
				// the views itself.
				Message msg = mHandler.obtainMessage(1);
				msg.arg1 = startedMin;
				mHandler.sendMessage(msg);
			}
		};
		// A delay of 0 shows the elapsed minutes at once, then updates them every 60 seconds.
		timer.schedule(timerTask, 0, COUNT_DOWN_INTERVAL);
	}

	/**
	 * removeMessages(1) drops queued minute updates, so none overwrite the view after the stop.
	 */
	private void stopCountDown() {
		mTxtStatus.setText("已完成");
		if (null != timer) {
			timer.cancel();
			timer = null ;
		}
		if (null!= mp) {
		    mp.stop();
		}
		mHandler.removeMessages(1);
	}
	private static final int COUNT_DOWN_INTERVAL = 60000; // 60秒;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 3) {
				// The player is reset before setDataSource, which MediaPlayer accepts only in its
				// idle state, so a playing or stopped alarm starts again; errors are caught and
				// only logged.
				if (null != mp) {
					mp.reset();
				}
				if (mp == null) {
					mp = new MediaPlayer();
				}
				try {
					Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setDataSource(getActivity(), alert);
					mp.setLooping(true);
					mp.prepare();
					mp.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Every message then writes arg1 padded to three digits, e.g. 7 shows as 007分.
			String format = String.format("%03d", msg.arg1);
			mTxtStartedTime.setText(format + "分");
		};
	};

	@Override
	public void onStart() {
		super.onStart();
		// Each start shows the not-started layout until the reload from onResume brings the task
		// state.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
		// With a stored consultant id of 0, a playing alarm is stopped.
		if(DataUtils.getInt("key_consultantid") == 0){
			if(null!=mp&&mp.isPlaying()
					){
				mp.stop();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The counter and the alarm end with the screen.
		if (null != timer) {
			timer.cancel();
		}
		// Pending minute and alarm messages are dropped, so none reach the views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (null != mp) {
			mp.release();
			mp = null;
		}
	}
}

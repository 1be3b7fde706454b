/*
 * Lets a consultant view and edit a per-day service plan on a calendar that runs from today to one
 * month ahead. requestData fetches the consultant's day records, and initServiceTime highlights
 * each day that has any booked slot. Tapping a day opens a bottom panel, loads that day's record
 * (or a new empty one) into the slot check boxes, and picks a location. Submitting posts the slot
 * states and location, and a successful reply hides the panel and fetches the records again, so
 * the highlights refresh. The check box list, the selected record and the pending location are
 * shared by these steps.
 */
package com.zennevo.columbusserver.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.CellClickInterceptor;
import com.squareup.timessquare.CalendarPickerView.SelectionMode;
import com.zennevo.columbusserver.utils.GsonUtils;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.ServiceTimeParam;
import com.zennevo.columbusserver.bean.request.UpdateAreaParam;
import com.zennevo.columbusserver.bean.request.UpdateTimeParam;
import com.zennevo.columbusserver.bean.response.ServiceTimeResult;
import com.zennevo.columbusserver.bean.response.ServiceTimeResult.ServiceTimeData;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class ServiceTimeActivity extends BaseFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.service_cal_time)
	private CalendarPickerView mCalPickerView;
	@ViewInject(R.id.service_time_root)
	private View mRootGroup;
	@ViewInject(R.id.service_time_content)
	private View mRootContent;
	@ViewInject(R.id.service_time_ll_loc)
	private ViewGroup mGroupLoc;
	@ViewInject(R.id.service_time_ll_1)
	private ViewGroup mGroup1;
	@ViewInject(R.id.service_time_ll_2)
	private ViewGroup mGroup2;
	@ViewInject(R.id.service_time_txt_loc)
	private TextView mTxtLoc;
	@ViewInject(R.id.service_time_ll_3)
	private ViewGroup mGroup3;
	@ViewInject(R.id.service_time_ll_4)
	private ViewGroup mGroup4;
	@ViewInject(R.id.service_time_ll_5)
	private ViewGroup mGroup5;
	@ViewInject(R.id.service_time_ll_6)
	private ViewGroup mGroup6;
	@ViewInject(R.id.service_time_btn_submit)
	private View mViewSubmit;
	@ViewInject(R.id.service_time_sel_all)
	private CheckBox mCheckAll;
	@ViewInject(R.id.tv_select_date)
	private TextView tv_select_date;

	private static final int REQUEST_CODE_SET_LOC = 100;
	/**
	 * Holds the children of groups 1 to 6 in layout order, so index i is both slot i and entry i
	 * of a record's times list.
	 */
	private ArrayList<CheckBox> mCheckBoxList = new ArrayList<CheckBox>();
	/**
	 * Record being edited in the panel; submitTime copies its id, consultantid and sdate into the
	 * update request.
	 */
	private ServiceTimeData mCurSelServiceTime;
	/**
	 * Location to send with the next submit; cleared after each submit and set again on each day
	 * tap.
	 */
	private String mNewLoc;
	private ArrayList<ServiceTimeData> serviceTimeDatas;
	private Context context = this;
	private double mNewLon;
	private double mNewLat;
	private ProgressDialog pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_time);
		setTitleBar(true, "服务计划", null);
		Calendar curMonth = Calendar.getInstance();
		curMonth.setTime(new Date());
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.add(Calendar.MONTH, 1);
		mCalPickerView.init(curMonth.getTime(), nextMonth.getTime())
				.inMode(SelectionMode.SINGLE).withSelectedDate(new Date());
		// Returning true consumes the tap, so the picker does not change its own selection and
		// only this panel logic runs.
		mCalPickerView.setCellClickInterceptor(new CellClickInterceptor() {

			@Override
			public boolean onCellClicked(Date date) {
				openSetTimeViewAnim();
				mCurSelServiceTime = null;
				resetCheckBox(false);
				// The record list is null until the first successful fetch, so a tap before then
				// is treated as a day with no record.
				int size = serviceTimeDatas == null ? 0 : serviceTimeDatas
						.size();
				SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日",
						Locale.CHINA);
				SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				String formatDate1 = format1.format(date);
				String formatDate3 = format3.format(date);
				tv_select_date.setText(getString(R.string.sel_time, formatDate1));
				mCheckAll.setChecked(false);
				for (int i = 0; i < size; i++) {
					ServiceTimeData serviceTimeData = serviceTimeDatas.get(i);
					String sdate = serviceTimeData.sdate;
					// Records are matched on their yyyy-MM-dd string; the first match wins.
					if (sdate.equals(formatDate3)) {
						mCurSelServiceTime = serviceTimeData;
						break;
					}
				}
				if (mCurSelServiceTime == null) {
					// A day with no record gets id 0 and an empty times list, which initData shows
					// as all slots open and unlocked.
					mCurSelServiceTime = new ServiceTimeData();
					mCurSelServiceTime.id = 0;
					mCurSelServiceTime.consultantid = DataUtils
							.getInt("key_consultantid");
					mCurSelServiceTime.sdate = formatDate3;
					mCurSelServiceTime.times = new ArrayList<Integer>();
					initData(mCurSelServiceTime.times);
				} else {
					// Unlocks the location row before initData, so a lock from a day shown earlier
					// does not carry over; initData locks it again if any slot has state 2.
					mGroupLoc.setTag(true);
					initData(mCurSelServiceTime.times);
				}
				// Location falls back in order: the record's address, then the default area stored
				// as JSON, then a prompt to set an address with no location.
				if (!TextUtils.isEmpty(mCurSelServiceTime.address)) {
					mTxtLoc.setText(getString(R.string.sel_area,
							mCurSelServiceTime.address));
					mNewLoc = mCurSelServiceTime.address;
					mNewLon = mCurSelServiceTime.longitude;
					mNewLat = mCurSelServiceTime.latitude;
				} else {
					String addStr = DataUtils.getString("key_local_areas_default");
					UpdateAreaParam defaultArea = GsonUtils
							.parseJsonString(addStr, UpdateAreaParam.class);
					if (defaultArea != null && defaultArea.address.length() > 0
							&& !defaultArea.address.equals("")) {
						mTxtLoc.setText(getString(R.string.sel_area,
								defaultArea.address));
						mNewLoc = defaultArea.address;
						mNewLat = defaultArea.latitude;
						mNewLon = defaultArea.longitude;
					} else {
						mTxtLoc.setText(getResources().getString(R.string.set_address));
						mNewLoc = null;
					}
				}
				setSubmitBtnVisible(formatDate3);
				return true;
			}
		});
		// The root view closes the panel on a tap; the content view is registered too, but onClick
		// has no case for its id.
		mRootGroup.setOnClickListener(this);
		mRootContent.setOnClickListener(this);
		mCheckAll.setOnCheckedChangeListener(this);
		mGroupLoc.setOnClickListener(this);
		mViewSubmit.setOnClickListener(this);
		mGroupLoc.setTag(true);
		// Check boxes are gathered here in onCreate, so initData has the full list before a day
		// can be tapped.
		requestData();
		addCheckBox(mGroup1);
		addCheckBox(mGroup2);
		addCheckBox(mGroup3);
		addCheckBox(mGroup4);
		addCheckBox(mGroup5);
		addCheckBox(mGroup6);
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case SERVICE_TIME:
			ServiceTimeResult result = (ServiceTimeResult) responseInfo.baseResult;
			// A failed or empty reply keeps the previous list and highlights.
			if ("success".equalsIgnoreCase(result.result) && result.data != null) {
				serviceTimeDatas = result.data;
				initServiceTime();
			}
			break;
		case UPDATE_TIME:
			dismissDialog();
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				mRootGroup.setVisibility(View.GONE);
				// Fetching again after a successful update refreshes both the record list and the
				// calendar highlights.
				requestData();
				Toast.makeText(ServiceTimeActivity.this, "设置服务时间成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ServiceTimeActivity.this, "设置服务时间失败", Toast.LENGTH_SHORT).show();
			}

		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		dismissDialog();
		Toast.makeText(this, "网络或服务器错误 " + msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_time_root:
			mRootGroup.setVisibility(View.GONE);
			break;
		case R.id.service_time_ll_loc:
			// The tag is a Boolean set in onCreate and by initData; false means the day has a slot
			// in state 2.
			if ((Boolean) mGroupLoc.getTag()) {
				pStartActivityForResult(ServiceAreaActivity.class,
						REQUEST_CODE_SET_LOC);
			} else {
				Toast.makeText(context, "今日已有预约，不能修改服务中心位置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.service_time_btn_submit:
			String lastLoc = mCurSelServiceTime.address;
			double lastLat = mCurSelServiceTime.latitude;
			double lastLon = mCurSelServiceTime.longitude;
			// The submit location is the one chosen in this panel, else the record's stored
			// address with its coordinates; with neither, nothing is sent.
			if (mNewLoc != null && mNewLoc.length() > 0) {
				submitTime();
			} else {
				if (lastLoc != null && lastLoc.length() > 0) {
					mNewLoc = lastLoc;
					mNewLon = lastLon;
					mNewLat = lastLat;
					submitTime();
				} else {
					Toast.makeText(ServiceTimeActivity.this, "请设置服务中心位置",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick changes the location; a cancel keeps the current one.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_SET_LOC:
			mNewLoc = data.getStringExtra(SelServiceAreaActivity.KEY_SEL_AREA);
			// Missing coordinate extras read as 0.
			mNewLat = data.getDoubleExtra(SelServiceAreaActivity.KEY_SEL_LAT, 0);
			mNewLon = data.getDoubleExtra(SelServiceAreaActivity.KEY_SEL_LON, 0);
			if(!TextUtils.isEmpty(mNewLoc)) {
				mTxtLoc.setText(getString(R.string.sel_area, mNewLoc));
			} else {
				mTxtLoc.setText(getResources().getString(R.string.set_address));
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The select-all box drives every slot; resetCheckBox skips disabled ones, so locked slots
		// keep their state.
		resetCheckBox(isChecked);
	}

	private void requestData() {
		ServiceTimeParam param = new ServiceTimeParam();
		// The consultant id and token both come from local storage via DataUtils.
		param.consultantid = DataUtils.getInt("key_consultantid");
		String key = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, ServiceMap.SERVICE_TIME,
				param, key, this);
	}

	private void initServiceTime() {
		int size = serviceTimeDatas == null ? 0 : serviceTimeDatas.size();
		Collection<Date> enableDates = new ArrayList<Date>(size);
		for (int i = 0; i < size; i++) {
			ServiceTimeData serviceTimeData = serviceTimeDatas.get(i);
			// A record is skipped when its times list prints as exactly twenty-four zeros; a list
			// of another length or with any nonzero entry is highlighted.
			if (serviceTimeData.times.toString().equals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]")){
				continue;
			}
			Date date = VellanexUtils.formatDate(serviceTimeData.sdate);
			enableDates.add(date);
		}

		// Clearing first drops highlights for days that are no longer booked.
		mCalPickerView.clearHighlightedDates();
		mCalPickerView.highlightDates(enableDates);
	}

	private void addCheckBox(ViewGroup v) {
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child must be a CheckBox, or the cast throws.
			mCheckBoxList.add((CheckBox) v.getChildAt(i));
		}
	}

    /**
     * 0 未选；1 已选，可修改；2、3 已选并锁定（2 时不能修改服务中心位置）
     */
	private void initData(ArrayList<Integer> selTimes) {
		// An empty list resets every slot to unchecked and enabled and unlocks the location row.
		if (selTimes.size() < 1) {
			for (int i = 0; i < mCheckBoxList.size(); i++) {
				CheckBox cb = mCheckBoxList.get(i);
				cb.setButtonDrawable(getResources().getDrawable(R.drawable.selector_time_button));
				cb.setChecked(false);
				cb.setEnabled(true);
				mGroupLoc.setTag(true);
			}
			return;
		}
		// Only the first min(box count, list size) slots are set here; with 30 boxes and 24
		// entries, boxes 24 to 29 are left as resetCheckBox left them.
		int mSize = mCheckBoxList.size() < selTimes.size() ? mCheckBoxList
				.size() : selTimes.size();
		for (int i = 0; i < mSize; i++) {
			CheckBox cb = mCheckBoxList.get(i);
			int num = selTimes.get(i);
            cb.setButtonDrawable(getResources().getDrawable(R.drawable.selector_time_button));
			switch (num) {
			case 0:
				cb.setChecked(false);
				cb.setEnabled(true);
				// The tag stores the state so getServiceTimes can tell locked states 2 and 3 apart
				// once the box is disabled.
				cb.setTag(Integer.valueOf(0));
				break;
			case 1:
				cb.setChecked(true);
				cb.setEnabled(true);
				cb.setTag(Integer.valueOf(1));
				break;
			case 2:
				cb.setChecked(true);
				cb.setEnabled(false);
				cb.setTag(Integer.valueOf(2));
                cb.setButtonDrawable(getResources().getDrawable(R.drawable.tipround_n_s));
				mGroupLoc.setTag(false);
				break;
			case 3:
                cb.setButtonDrawable(getResources().getDrawable(R.drawable.tipround_n_s));
				cb.setChecked(true);
				cb.setEnabled(false);
				cb.setTag(Integer.valueOf(3));
				break;

			default:
				cb.setChecked(true);
				cb.setEnabled(false);
				break;
			}
		}
	}

	private void resetCheckBox(boolean enable) {
		int size = mCheckBoxList.size();
		for (int i = 0; i < size; i++) {
			CheckBox cb = mCheckBoxList.get(i);
			// Disabled boxes are locked slots in state 2, 3 or above, so they are never changed
			// here.
			if (cb.isEnabled()) {
				cb.setChecked(enable);
			}
		}
	}

	private void submitTime() {
		// The dialog is cancelable; dismissDialog closes it on success, on failure, or when it is
		// already gone.
		pb = ProgressDialog.show(ServiceTimeActivity.this, "时间变更",
				"正在提交，请稍后...", true, true);
		UpdateTimeParam param = new UpdateTimeParam();
		param.id = mCurSelServiceTime.id;
		param.consultantid = mCurSelServiceTime.consultantid;
		param.sdate = mCurSelServiceTime.sdate;
		param.address = mNewLoc;
		param.longitude = mNewLon;
		param.latitude = mNewLat;
		param.times = getServiceTimes();
		String key = DataUtils.getString("key_token");
		// The location is cleared after being copied into the request, so a later submit needs a
		// new pick or the record's stored address.
		mNewLoc = null;
		TaskManager.getInstance().startPost(this, ServiceMap.UPDATE_TIME, param,
				key, this);
	}

	/**
	 * Turns the boxes back into states: checked and enabled gives 1, unchecked gives 0, checked
	 * and disabled gives its stored tag of 2 or 3. For example, slots loaded as [0, 1, 2] with the
	 * first then checked give [1, 1, 2].
	 */
	private ArrayList<Integer> getServiceTimes() {
		ArrayList<Integer> times = new ArrayList<Integer>(mCheckBoxList.size());
		int size = mCheckBoxList.size();
		for (int i = 0; i < size; i++) {
			CheckBox cb = mCheckBoxList.get(i);
			if (cb.isChecked()) {
				if (cb.isEnabled()) {
					times.add(1);
				} else {
					if (((Integer) cb.getTag()).intValue() == 2) {
						times.add(2);
					} else if (((Integer) cb.getTag()).intValue() == 3) {
						times.add(3);
					}
				}
			} else {
				times.add(0);
			}
		}
		return times;
	}
	
	private void openSetTimeViewAnim() {
		mRootGroup.setVisibility(View.VISIBLE);
		// The panel is made visible before the slide-in starts, so the animation runs on a shown
		// view.
		Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.bottom_to_top_in);
		mRootGroup.startAnimation(anim);
	}

	private void dismissDialog() {
		if (pb != null) {
			pb.dismiss();
		}
	}

	/*
	 * when selected a date,set submit button visible
	 */
	private void setSubmitBtnVisible(String formatDate3) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String curTime = sdf.format(date);
		// Strings in yyyy-MM-dd form sort in date order, so a negative result means the chosen day
		// is before today. Past days only disable the button; they do not hide it.
		if (formatDate3.compareTo(curTime) < 0) {
			mViewSubmit.setEnabled(false);
		} else {
			mViewSubmit.setEnabled(true);
			mViewSubmit.setVisibility(View.VISIBLE);
		}
	}

}

/*
 * Builds one list row per group of health readings, with a header showing the group's type name,
 * device name and formatted add time. Below the header, each reading adds one child view. Readings
 * coded "p_I" or "p_II" become a white panel holding an ECG view layered with a data view that
 * receives the parsed samples. Any other reading becomes an inflated name, value and unit row.
 * Data comes in through addData, and the caller must refresh the list afterwards.
 */
package com.zennevo.columbusserver.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.QingTiJianDataInfoResponse.HealthSignData;
import com.zennevo.columbusserver.bean.response.QingTiJianDataInfoResponse.SignGroupData;
import com.zennevo.columbusserver.utils.DateFormatUtils;
import com.zennevo.columbusserver.view.MyECGDataView;
import com.zennevo.columbusserver.view.MyECGView;

import java.util.List;

public class QingTiJianDataInfoActivityAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<SignGroupData> mDataList;
	
	private Context context;
	/**
	 * The context must be an Activity, because getView casts it to read the screen size for ECG
	 * panels.
	 */
	public QingTiJianDataInfoActivityAdapter2(Context context2) {
		mInflater = LayoutInflater.from(context2);
		context = context2;
	}

	public void addData(List<SignGroupData> dataList) {
		// Only stores the reference and does not call notifyDataSetChanged.
		mDataList = dataList;

	}
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position );
	}

	@Override
	public long getItemId(int position) {
		return mDataList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Also inflates when a recycled view has no tag, so the cast below always finds a
		// ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_qing_ti_jian_datainfo2, null);

			holder = new ViewHolder();
			holder.ly_title = (LinearLayout) convertView.findViewById(R.id.ly_title);
			holder.tv_device_name = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ly_data_info = (LinearLayout) convertView.findViewById(R.id.ly_data_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SignGroupData bean = mDataList.get(position);
		holder.tv_name.setText(bean.typename);
		holder.ly_title.setVisibility(View.VISIBLE);

		holder.tv_device_name.setText(bean.devicename);
		holder.tv_time.setText(DateFormatUtils.getDateString(bean.addtime));
		
		// A recycled row still holds the previous row's reading views, so without this the old
		// readings would pile up under the new ones.
		holder.ly_data_info.removeAllViews();
		// healthSignDatas must be non-null, and each entry adds exactly one child to ly_data_info.
		for (int i = 0; i < bean.healthSignDatas.size(); i++) {
			HealthSignData bean2 = bean.healthSignDatas.get(i);
			float[] dataBuffer1;
			if (bean2.signcode.equals("p_II") || bean2.signcode.equals("p_I")) {
				String [] array = bean2.arrayvalue.split(",");
				// The string needs at least 5 comma-separated values: with 5 the buffer is empty,
				// and with fewer the array size is negative and construction throws.
				dataBuffer1 = new float[array.length - 5];
				// Array entries from index 4 up to length-2 fill the buffer. For example, with 10
				// values, buffer[0..4] = array[4..8]. Every element must parse as a float, or
				// parseFloat throws.
				for (int j = 0; j < array.length; j++) {
					if(j<array.length-5){
					dataBuffer1[j] = Float.parseFloat(array[j+4]);
					}
				}
				MyECGView myECGView = new MyECGView(context, bean2.signname);
				// Every data view gets the same fixed device name constant defined at the end of
				// the class.
				MyECGDataView myECGDataView = new MyECGDataView(context, mFTA901B);
				RelativeLayout relativeLayout = new RelativeLayout(context);
				relativeLayout.setBackgroundColor(Color.WHITE);
				relativeLayout.setPadding(50, 20, 50, 20);
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Each panel is twice the screen width and a quarter of its height, so a 1080×1920
				// screen gives 2160×480 px. The same params object goes to both views so they
				// overlap exactly.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels * 2, (int)(dm.heightPixels * 0.25F));
				myECGView.setLayoutParams(layoutParams);
				myECGDataView.setLayoutParams(layoutParams);
				
				relativeLayout.addView(myECGView);
				// Added second, so the data view is drawn on top of the ECG view inside the
				// RelativeLayout.
				relativeLayout.addView(myECGDataView);
				holder.ly_data_info.addView(relativeLayout);
				myECGDataView.start();
				myECGDataView.addData(dataBuffer1);
			}else {
				// A fresh device_info2 row is inflated for every non-ECG reading, with no reuse
				// across binds.
				View device_info2 = LayoutInflater.from(context).inflate(R.layout.device_info2, null);
				TextView tv_name = (TextView) device_info2.findViewById(R.id.tv_name);
				tv_name.setText(bean2.signname);
				TextView tv_num = (TextView) device_info2.findViewById(R.id.tv_num);
				tv_num.setText(bean2.value);
				TextView tv_unit = (TextView) device_info2.findViewById(R.id.tv_unit);
				tv_unit.setText(bean2.unit);
				holder.ly_data_info.addView(device_info2);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_device_name,tv_name;
		public TextView tv_time;
		public LinearLayout ly_title,ly_data_info;
	}

	/**
	 * Device name passed to every MyECGDataView created above.
	 */
	public final String mFTA901B = "FT-A901B";
}

/*
 * Shows one ECG record from the "bean" intent extra: its device name, its time and each of its
 * signs. init picks a layout by sign count. More than 10 signs uses getAllId, otherwise
 * setAerotelECGItem2, and each sign writes into the view at its own index. A sign with arrayvalue
 * is parsed into floats and fed to a waveform view; in the small layout other signs show their
 * value as text. The checkbox stops (checked) or starts (unchecked) the waveforms, and the seek
 * bar moves the waveform at position 1.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.QingTiJianDataInfoResponse;
import com.zennevo.columbusserver.bluetooth.AddBuletoothInfoView;
import com.zennevo.columbusserver.utils.DateFormatUtils;
import com.zennevo.columbusserver.view.MyECGDataView;

import java.util.List;

/**
 * 心电详情
 */
public class ECGDetailsActivity extends BaseFragmentActivity implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Passed to getAllId as the device type when building the large layout.
	 */
	public final String mAerotel = "Aerotel";
	private AddBuletoothInfoView infoView;
	private CheckBox cb_start;
	private SeekBar seekbar;
	/**
	 * View i displays bean2.get(i).
	 */
	private List<View> allId;
	private TextView starttime;
	private TextView endtime;
	private TextView tv_num;
	private TextView tv_device_name;
	private TextView tv_time;
	private LinearLayout ly_all_ecgView;
	
	private QingTiJianDataInfoResponse.SignGroupData bean;// 这个是一条数据
	private List<QingTiJianDataInfoResponse.HealthSignData> bean2;// 具体类型的数组 考虑到多条类型的心电图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_details);
		setTitleBar(true, "心电", null);
		
		// init reads bean's fields at once, so this extra must be present.
		bean = (QingTiJianDataInfoResponse.SignGroupData) getIntent().getSerializableExtra("bean");
		init();
	}

	/**
	 * @Description: 初始化控件
	 */
	private void init() {
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(this);
		seekbar.setEnabled(true);
		seekbar.setProgress(0);
		
		starttime = (TextView) findViewById(R.id.starttime);
		endtime = (TextView) findViewById(R.id.endtime);
		
		cb_start = (CheckBox) findViewById(R.id.cb_start);
		cb_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// In the small layout position 0 is skipped and only later views are cast to
				// MyECGDataView; in the large layout every view is.
				if (bean2.size() <= 10) {
					if (!isChecked) {
						for (int i = 0; i < allId.size(); i++) {
							if (i == 0) {
								continue;
							}
							MyECGDataView view = (MyECGDataView) allId.get(i);
							view.start();
						 }
					} else {
						for (int i = 0; i < allId.size(); i++) {
							if (i == 0) {
								continue;
							}
							MyECGDataView view = (MyECGDataView) allId.get(i);
							view.stop();
						}
					}

				} else {
					if (!isChecked) {
						for (int i = 0; i < allId.size(); i++) {
							MyECGDataView view = (MyECGDataView) allId.get(i);
							view.start();
						}

					} else {
						for (int i = 0; i < allId.size(); i++) {
							MyECGDataView view = (MyECGDataView) allId.get(i);
							view.stop();
						}
					}
				}

			}
		});
		
		tv_num = (TextView) findViewById(R.id.tv_num);//设备登录号
				
		tv_device_name = (TextView) findViewById(R.id.tv_device_name);
		tv_device_name.setText(bean.devicename);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(DateFormatUtils.getDateString(bean.addtime));
		
		bean2 = bean.healthSignDatas;
		
		ly_all_ecgView = (LinearLayout) findViewById(R.id.ly_all_ecgView);
		// This 10-sign threshold must match the one in the checkbox listener, which assumes the
		// same view list.
		if (bean2.size() > 10) {
			infoView = new AddBuletoothInfoView(ECGDetailsActivity.this);
			allId = infoView.getAllId(mAerotel, ly_all_ecgView);
		} else {
			infoView = new AddBuletoothInfoView(ECGDetailsActivity.this);
			allId = infoView.setAerotelECGItem2(ly_all_ecgView, 1);
		}

		for (int i = 0; i < bean2.size(); i++) {
			QingTiJianDataInfoResponse.HealthSignData healthSignData = bean2
					.get(i);

			String string = healthSignData.arrayvalue;
			if (string != null && string.length() >= 1) {
				String[] split = string.split(",");
				// Five fields are not samples, so with 10 fields datas holds 5. Fewer than five
				// fields makes the size negative and throws, and a non-numeric field makes
				// parseFloat throw.
				float[] datas = new float[split.length - 5];
				for (int j = 0; j < split.length; j++) {
					// Reading starts at field 4 and skips the last field. With 10 fields, j runs
					// 0..4 and reads split[4..8] into datas[0..4].
					if (j < split.length - 5) {
						String value = split[j + 4];
						datas[j] = Float.parseFloat(value);
					}
				}
				MyECGDataView view = (MyECGDataView) allId.get(i);
				view.start();
				view.addData(datas);
				// The seek range is valid sample indexes 0 to length-1. With several waveforms,
				// the last one parsed sets it.
				seekbar.setMax(datas.length - 1);
			} else if (bean2.size() <= 10) {
				TextView view = (TextView) allId.get(i);
				view.setText(healthSignData.value);
			}
		}
		

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Seeking moves only the view at position 1.
		MyECGDataView view = (MyECGDataView) allId.get(1);
		view.setIndex(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Checking the box fires its listener, which stops the waveforms while the user drags.
		cb_start.setChecked(true);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}

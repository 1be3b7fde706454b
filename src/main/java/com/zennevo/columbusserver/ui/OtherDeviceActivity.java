/*
 * Lists every device named in two parallel string-array resources and, when one is tapped, opens
 * SelectBluetoothDevicesActivity with the user id, device name, type and height. The two scale
 * types need a height first. While the height is empty, tapping a scale only opens a popup to
 * enter it, and a later tap starts the activity. The height lives in a field that the list's click
 * listener reads and the popup's confirm button writes.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.DeviceActivityAdapter;
import com.zennevo.columbusserver.bean.request.WsDevice;
import com.zennevo.columbusserver.utils.MyPopupwindow;

/**
 * 全部设备
 */
public class OtherDeviceActivity extends BaseFragmentActivity {

	private DeviceActivityAdapter adapter;
	private ListView listview;
	/**
	 * The activity itself, used as the context for the adapter, the intents and the toasts.
	 */
	private Context context = OtherDeviceActivity.this;
	private String mac, name, type;
	private int user_id;

	// 蓝牙体重计
	public final String mBTTizhongj = "BT-Tizhongj";
	// 脂肪秤
	public final String mBeiTzhifangcheng = "BeiT-Zhifangcheng";
	/**
	 * Starts empty and is set only by the popup's confirm button, so a scale needs two taps: one
	 * to enter the height and one to open the next screen.
	 */
	private String height = "";

	/**
	 * Holds one entry per resource row, in list order, so the click handler can index it by the
	 * clicked position.
	 */
	WsDevice[] mHealthDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qing_ti_jian);

		// Defaults to 0 when the extra is missing, and is forwarded unchanged in every intent.
		user_id = getIntent().getIntExtra("user_id", 0);
		init();
	}

	private void init() {
		// 设置标题
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text  .setText("所有设备");
		center_text    .setVisibility(View.VISIBLE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The arrays are read as parallel rows, and the loop runs over names.length, so the type
		// array needs at least as many entries as the name array.
		String[] names = getResources().getStringArray(R.array.name);
		String[] types = getResources().getStringArray(R.array.type);

		mHealthDevice = new WsDevice[names.length];
		for (int n = 0; n < names.length; n++) {
			WsDevice wd = new WsDevice();
			wd.name = names[n];
			wd.type = types[n];
			mHealthDevice[n] = wd;
		}

		// init runs only from onCreate, so this creates the adapter once per activity instance.
		if (adapter == null) {
			adapter = new DeviceActivityAdapter(context);
		}
		adapter.addData(mHealthDevice);

		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 体脂秤设备单独处理
				if (mHealthDevice[position].type.equals(mBTTizhongj)
						|| mHealthDevice[position].type
								.equals(mBeiTzhifangcheng)) {
					// For example, the first tap on a "BT-Tizhongj" row opens the popup; after
					// "170" is confirmed, the next tap sends height "170".
					if (height == null || height.equals("")) {
						setHeight();
					} else {
						Intent intent = new Intent(context,
								SelectBluetoothDevicesActivity.class);
						intent.putExtra("user_id", user_id);
						intent.putExtra("name", mHealthDevice[position].name);
						intent.putExtra("type", mHealthDevice[position].type);
						intent.putExtra("height", height);
						startActivity(intent);
					}
					// Returning here keeps scale taps from also reaching the generic launch below.
					return;
				}

				// Other devices open at once, and their height extra may still be the empty
				// string.
				Intent intent = new Intent(context,
						SelectBluetoothDevicesActivity.class);
				intent.putExtra("user_id", user_id);
				intent.putExtra("name", mHealthDevice[position].name);
				intent.putExtra("type", mHealthDevice[position].type);
				intent.putExtra("height", height);
				startActivity(intent);
			}
		});

	}

	/**
	 * 设置身高弹窗
	 */
	private void setHeight() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup add_coupon = (ViewGroup) mLayoutInflater.inflate(
				R.layout.pop_dialog, null, true);
		// Wraps the inflated layout in MyPopupwindow and keeps the PopupWindow it returns, so the
		// listeners below can dismiss it.
		final PopupWindow popupWindow = new MyPopupwindow(add_coupon)
				.getInstance();

		// A tap on the layout's root, outside its controls, closes the popup without storing
		// anything.
		add_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		final EditText et_remarks = (EditText) add_coupon
				.findViewById(R.id.id_edit_view);

		// The view with id btn_in acts as the cancel button: it only dismisses the popup.
		Button bt_off = (Button) add_coupon.findViewById(R.id.btn_in);
		bt_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The view with id btn_off acts as the confirm button.
		Button bt_yes = (Button) add_coupon.findViewById(R.id.btn_off);
		bt_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming rejects input made only of spaces. The value is stored as typed text
				// and never parsed as a number.
				String code = et_remarks.getText().toString().trim();
				if (code.equals("")) {
					Toast.makeText(context, "身高不能为空", Toast.LENGTH_SHORT).show();
				} else {
					height = code;
					popupWindow.dismiss();
				}
			}
		});

	}

}

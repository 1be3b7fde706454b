/*
 * Lists the health devices given by MyUntilData.getWsDevice and starts a measurement for the one
 * tapped. onCreate reads the user id, switches Bluetooth on when the phone has an adapter, and
 * wires the title bar and list; onResume then loads the devices into the adapter. A tap on a scale
 * type first needs a height, which is asked for in a popup. After that the tap opens the Bluetooth
 * device picker with the user id, device name, type and height. The add button opens
 * OtherDeviceActivity with the user id.
 */
package com.zennevo.columbusserver.ui;

import android.bluetooth.BluetoothAdapter;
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
import com.zennevo.columbusserver.bluetoothUtils.MyUntilData;
import com.zennevo.columbusserver.utils.MyPopupwindow;

public class QingTiJianActivity extends BaseFragmentActivity {
	private DeviceActivityAdapter adapter;
	private ListView listview;
	/**
	 * Device array that list positions index into; it is fetched in init and fetched again on each
	 * onResume.
	 */
	private WsDevice[] mHealthDevice;
	private int user_id;
	private BluetoothAdapter mBluetoothAdapter;
	public final String mBTTizhongj = "BT-Tizhongj";
	public final String mBeiTzhifangcheng = "BeiT-Zhifangcheng";

	/**
	 * Height typed by the user, kept as trimmed text; it stays empty until the popup accepts a
	 * value.
	 */
	private String height = "";
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qing_tijian);

		user_id = getIntent().getIntExtra("user_id", 0);

		// getDefaultAdapter returns null on hardware without Bluetooth, so enable is only tried
		// when an adapter exists.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}

		init();
	}

	private void initDevice() {
		mHealthDevice = MyUntilData.getWsDevice();

		adapter.addData(mHealthDevice);
		adapter.notifyDataSetChanged();
	}

	private void init() {

		mHealthDevice = MyUntilData.getWsDevice();

		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText("微体检");
		center_text.setVisibility(View.VISIBLE);

		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView text_right = (TextView) findViewById(R.id.text_right);
		text_right.setText("新增");
		text_right.setVisibility(View.VISIBLE);
		text_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OtherDeviceActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});
		if (adapter == null) {
			adapter = new DeviceActivityAdapter(context);
		}
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Scales need the user's height before measuring
				if (mHealthDevice[position].type.equals(mBTTizhongj)
						|| mHealthDevice[position].type.equals(mBeiTzhifangcheng)) {
					// With no height yet, the tap only opens the popup; the user must tap the
					// device again after entering one.
					if (height == null || height.equals("")) {
						setHeight();
						return;
					}
				}

				Intent intent = new Intent(context,
						SelectBluetoothDevicesActivity.class);
				intent.putExtra("user_id", user_id);
				intent.putExtra("name", mHealthDevice[position].name);
				intent.putExtra("type", mHealthDevice[position].type);
				// Devices that are not scales get the height too, and it may still be empty.
				intent.putExtra("height", height);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a popup over the pop_dialog layout. Tapping its background or the btn_in button
	 * closes it, and the btn_off button saves the entered text as the height.
	 */
	private void setHeight() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup add_coupon = (ViewGroup) inflater.inflate(R.layout.pop_dialog,
				null, true);
		final PopupWindow popupWindow = new MyPopupwindow(add_coupon).getInstance();

		add_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		final EditText et_remarks = (EditText) add_coupon
				.findViewById(R.id.id_edit_view);

		Button bt_off = (Button) add_coupon.findViewById(R.id.btn_in);
		bt_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		Button bt_yes = (Button) add_coupon.findViewById(R.id.btn_off);
		bt_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_remarks.getText().toString().trim();
				// Blank input keeps the popup open and shows a toast, so height is never set to an
				// empty string here.
				if (code.equals("")) {
					Toast.makeText(context, "身高不能为空", Toast.LENGTH_SHORT).show();
				} else {
					height = code;
					popupWindow.dismiss();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after the add screen, so the adapter gets
		// the current device data each time the screen comes back.
		initDevice();
	}
}

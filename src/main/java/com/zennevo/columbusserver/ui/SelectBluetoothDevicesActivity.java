/*
 * Lists Bluetooth devices so the user can pick one to bind under the name and type passed in.
 * Paired devices are loaded first; then discovery runs and the broadcast receiver adds each newly
 * found device, using the devices map to skip addresses already listed. Picking a row stores a
 * WsDevice with the chosen MAC and the given name and type through MyUntilData. It then opens
 * DeviceCollectionActivity with the incoming extras plus the MAC and closes this screen. The
 * receiver and discovery started in initDevice are released in onDestroy.
 */
package com.zennevo.columbusserver.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.SelsectBluetoothDevicesActivityAdapter;
import com.zennevo.columbusserver.bean.request.WsDevice;
import com.zennevo.columbusserver.bluetoothUtils.MyUntilData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SelectBluetoothDevicesActivity extends BaseFragmentActivity {
	private SelsectBluetoothDevicesActivityAdapter adapter;
	private Context context = SelectBluetoothDevicesActivity.this;
	private ListView listview;

	/**
	 * These are the caller's extras, read in onCreate and forwarded unchanged; user_id defaults to
	 * 0 when absent.
	 */
	private String name;
	private String type;
	private String height;
	private int user_id;

	private BluetoothAdapter mBtAdapter;
	/**
	 * Paired devices come first, then discovered ones in the order they arrive; onItemClick reads
	 * the tapped position from this list.
	 */
	private List<WsDevice> mHealthDevice;
	/**
	 * Keys are MAC addresses already added to mHealthDevice and every value is an empty string, so
	 * the map works as a set.
	 */
	HashMap<String, String> devices = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bluetooth_device);
		user_id = getIntent().getIntExtra("user_id", 0);
		height = getIntent().getStringExtra("height");
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		// init must run before initDevice, because initDevice adds data to the adapter that init
		// creates.
		init();
		initDevice();
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText("选择蓝牙设备");
		center_text.setVisibility(View.VISIBLE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (adapter == null) {
			adapter = new SelsectBluetoothDevicesActivityAdapter(context);
		}
		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The stored device takes only the MAC from the picked entry; its name and type
				// come from the caller, not from the Bluetooth name.
				WsDevice picked = mHealthDevice.get(position);
				WsDevice device = new WsDevice();
				device.mac = picked.mac;
				device.name = name;
				device.type = type;
				MyUntilData.pushWsDevice(device);
				Intent intent = new Intent(context,
						DeviceCollectionActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("type", type);
				intent.putExtra("height", height);
				intent.putExtra("user_id", user_id);
				intent.putExtra("mac", picked.mac);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * 初始化设备
	 */
	private void initDevice() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// Discovery starts before mHealthDevice exists. The receiver runs on the main thread, so
		// found-device broadcasts are handled only after this method has built and filled the
		// list.
		mBtAdapter.startDiscovery();
		mHealthDevice = new ArrayList<WsDevice>();
		for (BluetoothDevice device : pairedDevices) {
			WsDevice wd = new WsDevice();
			wd.name = device.getName();
			wd.mac = device.getAddress();
			mHealthDevice.add(wd);
			// Recording paired addresses here makes the receiver skip them when discovery reports
			// them again.
			devices.put(device.getAddress(), "");
		}
		adapter.addData(mHealthDevice);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery and the receiver started in initDevice end with the screen.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("device", "action " + action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (!devices.containsKey(device.getAddress())) {// 过滤已经配对的设备
					// The address is recorded first, so a device reported several times during one
					// scan is listed once.
					devices.put(device.getAddress(), "");
					WsDevice wd = new WsDevice();
					wd.name = device.getName();
					wd.mac = device.getAddress();
					mHealthDevice.add(wd);
					adapter.notifyDataSetChanged();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				Log.e("device", "ACTION_DISCOVERY_FINISHED ");
				// When discovery finishes it is only cancelled; the list keeps every device found
				// so far and no new scan starts.
				mBtAdapter.cancelDiscovery();
			}
		}
	};
}

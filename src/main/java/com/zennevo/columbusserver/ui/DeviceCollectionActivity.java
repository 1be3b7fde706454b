/*
 * Runs one measurement screen for a single Bluetooth health device, chosen by the name, type, MAC,
 * user id and height passed in the intent. onCreate builds the value views through
 * AddBuletoothInfoView and then starts a connection. The six BLE types get a GATT link whose
 * packets go through back and bleData to a per-type parser. Classic types get a BaseBluetooth
 * link, or for mAerotel a bond plus an RFCOMM server socket. connectHandle drives the status
 * labels and, on CONNECTED, calls distributeBluetooth to attach the classic reader. Each parsed
 * reading becomes a list posted to dataHandler, which writes it into allId in order, and
 * submitData reads those views back and uploads them.
 */
package com.zennevo.columbusserver.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.DeviceCollectionParam;
import com.zennevo.columbusserver.bean.request.WsDevice;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.bluetooth.AddBuletoothInfoView;
import com.zennevo.columbusserver.bluetooth.BaseBluetooth;
import com.zennevo.columbusserver.bluetooth.BaseBluetoothBLE;
import com.zennevo.columbusserver.bluetooth.device.BTXUEYAJIBluetooth;
import com.zennevo.columbusserver.bluetooth.device.BeiTiXuetangyiBluetooth;
import com.zennevo.columbusserver.bluetooth.device.BeiTiXueyangyiBluetooth;
import com.zennevo.columbusserver.bluetooth.device.FT5D8BBluetooth;
import com.zennevo.columbusserver.bluetooth.device.FTP202Bluetooth;
import com.zennevo.columbusserver.bluetooth.device.HC503BBluetooth;
import com.zennevo.columbusserver.bluetooth.device.HC601BBluetooth;
import com.zennevo.columbusserver.bluetooth.device.HC801BBluetooth;
import com.zennevo.columbusserver.bluetooth.device.U102Bluetooth;
import com.zennevo.columbusserver.bluetooth.device.YiSeLieAerotelBluetooth;
import com.zennevo.columbusserver.bluetooth.device.ble.BTTizhongchengBluetooth;
import com.zennevo.columbusserver.bluetooth.device.ble.BeiTiErwenqiangBluetooth;
import com.zennevo.columbusserver.bluetooth.device.ble.BeiTiXueyajiBluetooth;
import com.zennevo.columbusserver.bluetooth.device.ble.BeiTizhifangchengBluetooth;
import com.zennevo.columbusserver.bluetooth.device.ble.FTDuocanjianhuyiBluetooth;
import com.zennevo.columbusserver.bluetooth.device.ble.KadikeiXuezhiyiBluetooth;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.ClsUtils;
import com.zennevo.columbusserver.view.MyECGDataView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DeviceCollectionActivity extends BaseFragmentActivity{
	private LinearLayout ly_all_info;
	/**
	 * Builds the value views for the device type and later supplies the sign groups that
	 * submitData pairs with those views by position.
	 */
	private AddBuletoothInfoView infoView;
	private BluetoothAdapter mBluetoothAdapter;
	final String TAG = "mylog";
	/**
	 * Value views for the device type, in display order. dataHandler writes list element i into
	 * allId.get(i), and submitData reads them back in the same order, so each parser's list order
	 * must match this layout. For mAerotel every entry is a MyECGDataView, and for mFTA901B the
	 * last one is.
	 */
	private List<View> allId;
	private TextView link_type;
	private TextView link_type2;
	private TextView start_recording;

	private String height;
	private int user_id;
	/**
	 * Reused for every reading of the mBeiTiXueyangyi oximeter and also assigned to dataList, so
	 * the next reading clears and refills this same object.
	 */
	private ArrayList BeiTiXueyangyiList;
	/**
	 * Reused in the same way as BeiTiXueyangyiList, for HC-801B readings.
	 */
	private ArrayList HC801BList;
	/*蓝牙设备名*/
	public final String mStrE100 = "FT-E100";  //甘油三脂血糖尿酸
	/**
	 * Values of the intent's type extra that choose the connection path and the parser.
	 * distributeBluetooth compares the first two exactly and the later ones with endsWith, so any
	 * type string ending in one of those names also matches.
	 */
	public final String mStrHC503B = "HC-503B";//血压
	public final String mSpo2HC801B = "HC-801B";//血氧血脉
	public final String mHC601b = "HC-601B";//血糖
	public final String mHC201b = "HC-201B";//血糖
	public final String mFTC100 = "FT-C100"; //血糖尿酸
	public final String mFTP202 = "FT-P202"; //血压
	public final String mFT5D8B = "FT-5D-8B"; //血糖
	public final String mBTXueyj = "BT-xueyj";//血压
	public final String mU102 = "U102"; //尿液分析

	public final String mBTTizhongj = "BT-Tizhongj";//体重体脂
	public final String mBeiTzhifangcheng = "BeiT-Zhifangcheng";//体重体脂
	public final String mBeiTerwenqiang = "BeiT-Erwenqiang";//额温枪-红外测温
	public final String mBeiTiXueyaji = "BeiT-ePA-46B4";//血压计
	public final String mBeiTiXueyangyi = "BeiT-Xueyangyi";//血氧仪
	public final String mBeiTiXuetangyi = "BeiT-Xuetangyi";//血糖仪
	public final String mKadikeXuezhiyi = "Kadike-Xuezhiyi";//血脂仪
	public final String mFTA901B = "FT-A901B";
	public final String mAerotel = "Aerotel";//心电

	/**
	 * Message.what codes for dataHandler, each choosing how a reading list is drawn. Some devices
	 * share a code: both oximeters post SPO2HC801b, the BeiTi-Xuetangyi meter posts FT5D8B and
	 * BT-xueyj posts FTP202, so they share that drawing branch.
	 */
	final int E100 = 1 ;//甘油三脂血糖尿酸
	final int HC502B = 2;//血压
	final int SPO2HC801b = 3;//血氧血脉
	final int HC301B = 4;//血压
	final int HC601B = 5;//血糖
	final int HC201B = 6;//血糖
	final int HC201B_TV = 7;//血糖
	final int FTC100 = 8;//血糖尿酸
	final int E100_heart = 9; //心脉
	final int FTP202 = 10;//血压
	final int FT5D8B = 12; //血糖

	final int U102 = 11; //尿液分析

	final int BTTizhongj = 13;//体重体脂
	final int BeiTizhifangcheng = 14;//体重体脂
	final int BeiTierwenqiang = 15;//额温枪-红外测温
	final int BeiTiXueyaji = 16;//血压计
	final int BeiTiXueyangyi = 17;//血氧仪
	final int BeiTiXuetangyi = 18;//血糖仪
	final int Aerotel = 19;//心电
	final int KadikeXuezhiyi = 20;//血脂仪
	final int FTA901B = 21;

	/**
	 * Non-null only when onCreate registered it for mAerotel; onDestroy uses that to decide
	 * whether to unregister.
	 */
	private PairingRequestReceiver receiver;
	
	/**
	 * Tracks whether the mFTA901B ECG view is recording; the start_recording button flips it and
	 * the button label together.
	 */
	private boolean isstartRecord = false;
	/**
	 * The latest reading list. Each device callback clears the previous list before replacing it,
	 * so the old reading's contents do not survive the next reading.
	 */
	private List dataList = null;
	/**
	 * Classic connection. onConnectBluetooth creates it on the first attempt and reconnects it
	 * afterwards, except for mAerotel, which gets a new one on every attempt.
	 */
	BaseBluetooth myBaseBluetooth = null;
	
	private Context context = this;
	
	WsDevice myDevice = null;
	
	/**
	 * When true, the classic connect callback ignores every state change, so the labels stop
	 * following the link.
	 */
	private boolean isClose = false;
	/**
	 * Set true whenever a connection attempt starts and false when the user cancels or disconnects
	 * through link_type2.
	 */
	private boolean isRequestRecont = false;
	/**
	 * RFCOMM socket returned by the listener thread. pressLinkAerotel only builds a reader once
	 * this is set.
	 */
	private BluetoothSocket accept;
	/**
	 * Written from the listener thread. Closing it in onDestroy ends an accept that is still
	 * waiting.
	 */
	private BluetoothServerSocket listenSocket;
	/**
	 * GATT link for the BLE types. Several one-shot parsers close it as soon as they deliver a
	 * reading.
	 */
	private BluetoothGatt connectGatt ;
	/**
	 * Holds the current BLE parser, which each pressLink method casts to its concrete class. The
	 * mFTA901B and mKadikeXuezhiyi paths create it once and keep it, so their parser keeps its
	 * state across packets. The other BLE paths replace it on every packet.
	 */
	private BluetoothGattCallback Bluetooth;
	/**
	 * Receives raw BLE packets and passes them to bleData, which parses them according to the
	 * device type.
	 */
	BaseBluetoothBLE.BLEDataback back = new BaseBluetoothBLE.BLEDataback() {
		@Override
		public void getData(byte[] data) {
			bleData(data);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_collection);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		user_id = getIntent().getIntExtra("user_id", 0);
		myDevice = new WsDevice();
		myDevice.name = this.getIntent().getStringExtra("name");
		myDevice.type = this.getIntent().getStringExtra("type");
		myDevice.mac = this.getIntent().getStringExtra("mac");
		height = this.getIntent().getStringExtra("height");
		// The pairing receiver is registered before onConnectBluetooth starts bonding, so the PIN
		// request raised by that bond reaches it.
		if(myDevice.type.equals(mAerotel)){
			//心电注册广播
			receiver = new PairingRequestReceiver();
	        IntentFilter filter = new IntentFilter();  
	        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");  
	        this.registerReceiver(receiver, filter);//注册广播
		}

		// init must run first. It creates allId and the labels that connectHandle updates once
		// onConnectBluetooth posts CONNECTING.
		init();
		onConnectBluetooth();
	}
	
	/**
	 * Sets up the title, back and upload controls, the start_recording button and the link_type2
	 * connect toggle, then builds allId for the device type.
	 */
	private void init(){
		TextView center_text =(TextView)findViewById(R.id.center_text);
		center_text.setText("设备采集");
		center_text.setVisibility(View.VISIBLE);
		ImageButton ibtn_left = (ImageButton)findViewById(R.id.ibtn_left);
		ibtn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceCollectionActivity.this.finish();				
			}
		});
		TextView text_right = (TextView)findViewById(R.id.text_right);
		text_right.setText("上传");
		text_right.setVisibility(View.VISIBLE);
		text_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitData();
			}

		});

		ly_all_info = (LinearLayout) findViewById(R.id.ly_all_info);
		start_recording = (TextView)findViewById(R.id.start_recording);//开始记录
		start_recording.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For mFTA901B the button toggles recording on the last view, which holds the ECG.
				// Every other type instead starts a new RFCOMM listener.
				if (myDevice.type.equals(mFTA901B)) {
					MyECGDataView ecgView = (MyECGDataView)allId.get(allId.size()-1);
					if (isstartRecord) {
						isstartRecord = false;
						ecgView.stoprecordData();
						start_recording.setText("开始记录");				
					}else{
						isstartRecord = true;
						ecgView.startrecordData();
						start_recording.setText("停止记录");
					}
				}else{
					BluetoothDevice bd = mBluetoothAdapter.getRemoteDevice(myDevice.mac);
					startReceive();
				}
			}
		});
		//开始接收数据
		if(myDevice.type.equals(mAerotel)){
			// The button starts out unclickable for mAerotel. pressLinkAerotel enables it when the
			// first ECG block arrives.
			start_recording.setVisibility(View.VISIBLE);
			start_recording.setText("接收数据");
			start_recording.setClickable(false);
			//开始记录
		}else if(myDevice.type.equals(mFTA901B)){
			start_recording.setVisibility(View.VISIBLE);
			start_recording.setText("开始记录");
			start_recording.setClickable(true);
		}
		
		link_type = (TextView)findViewById(R.id.link_type);
		link_type2 = (TextView)findViewById(R.id.link_type2);//蓝牙连接状态
		// The toggle acts on its own label, which connectHandle sets. "连接中" cancels the attempt,
		// "断开连接" closes both link kinds, and "连接设备" tries again. Any label change in connectHandle
		// must keep these three strings in step.
		link_type2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = link_type2.getText().toString();
				if (text.equals("连接中")) {
					if (myBaseBluetooth != null) {
						myBaseBluetooth.close();
					}
					isRequestRecont = false;
				}else if (text.equals("断开连接")) {
					if (myBaseBluetooth != null) {
						myBaseBluetooth.close();
					}
					if(connectGatt != null){
						connectGatt.close();
						// Closing the GATT link is not followed by a state message from it, so
						// idle is posted here directly to reset the labels.
						connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
					}
					isRequestRecont = false;
				}else if (text.equals("连接设备")) {
					onConnectBluetooth();
				}
			}
		});
		infoView = new AddBuletoothInfoView(this);
		// The layout depends on the type, and every later index into allId assumes it.
		allId = infoView.getAllId(myDevice.type, ly_all_info);
	}

	/**
	 * Starts a second listener like the mAerotel one in onConnectBluetooth, but without bonding
	 * first.
	 */
	private void startReceive(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// accept() blocks until a device connects, so it runs off the UI thread. A
					// failure moves the screen back to idle. The listening socket is closed once the
					// collector has connected.
					listenSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("mylog", BaseBluetooth.MY_UUID);
					accept= listenSocket.accept();
					listenSocket.close();
					connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTED);
				} catch (IOException e) {
					e.printStackTrace();
					connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
				}
			}
		}).start();

		}




	/**
	 * Posts CONNECTING first so the labels change at once, then chooses the BLE or the classic
	 * path from the type.
	 */
	private void onConnectBluetooth(){
		connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTING);
		if (myDevice.type.equals(mBTTizhongj)
				||myDevice.type.equals(mBeiTzhifangcheng)
				||myDevice.type.equals(mBeiTerwenqiang)
				||myDevice.type.equals(mBeiTiXueyaji)
				|| myDevice.type.equals(mKadikeXuezhiyi)
				|| myDevice.type.equals(mFTA901B)){
			// On a phone without BLE support the screen closes instead of trying a GATT link.
			if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				Toast.makeText(this, "请选择支持蓝牙4.0的手机连接", Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				// The BLE helper gets back, which routes packets to bleData, and also
				// connectHandle.
				BaseBluetoothBLE baseBluetoothBLE = new BaseBluetoothBLE(context,back,connectHandle);
				connectGatt  = baseBluetoothBLE.linkDevice(myDevice.mac,myDevice.type,height);
				connectGatt.connect();
				isRequestRecont = true;
			}
		}else {
			// An existing classic connection is reused through reconnect instead of creating a new
			// BaseBluetooth. Aerotel never connects one, so it bonds and listens again instead.
			if (myBaseBluetooth == null || myDevice.type.equals(mAerotel)) {
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(myDevice.mac);
				BaseBluetooth temp = new BaseBluetooth(DeviceCollectionActivity.this);
				if(myDevice.type.equals(mAerotel)){
					try {
						// Bonding is started first. The server socket then waits on a background
						// thread, because accept() blocks until the collector connects. The socket
						// it returns is stored in accept, and the server socket is then closed. The
						// screen shows "connecting" until the collector connects.
						ClsUtils.createBond(device.getClass(), device);
						connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTING);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									listenSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("mylog", BaseBluetooth.MY_UUID);
									accept= listenSocket.accept();
									listenSocket.close();
									connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTED);
								} catch (IOException e) {
									e.printStackTrace();
									connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
								}
							}
						}).start();
					}  catch (Exception e) {  
						connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
						System.out.println("配对不成功");  
						e.printStackTrace();  
					} 
				}else{
					// Maps BaseBluetooth states to connectHandle codes. CONNECTED leads to
					// distributeBluetooth, which attaches the reader to myBaseBluetooth.
					temp.connect(device, new BaseBluetooth.BluetoothCallBack() {

						@Override
						public void connectState(int i) {
							Log.e(TAG, "state "+i);
							if (isClose) {
								return;
							}else if (STATE_CONNECT_FAILURE == i) {
								connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
							}else if (STATE_CONNECTED == i) {
								connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTED);	
							}else if(STATE_CONNECT_CLOSE == i){
								connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);	
							}
						}
					});	
				}
				// Assigned after connect returns. The CONNECTED message is handled later on the
				// main looper, so distributeBluetooth already sees this value.
				myBaseBluetooth = temp;
				isRequestRecont = true;
			}else {
				// Later attempts reuse the stored link, so readers attached by distributeBluetooth
				// on earlier connects are not rebuilt here.
				myBaseBluetooth.reconnect();
				isRequestRecont = true;
			}
		}
	}

	/**
	 * Routes each raw BLE packet by myDevice.type. Packets for any type not listed here are
	 * dropped.
	 */
	private void bleData(byte[] value){
		if(myDevice.type.equals(mBTTizhongj)){
			pressLinkBTtizhongj(value);
		}else if(myDevice.type.equals(mBeiTzhifangcheng)){
			pressLinkBeiTizhifangcheng(value);
		}else if(myDevice.type.equals(mBeiTerwenqiang)){
			pressLinkBeiTierwenqiang(value);
		}else if(myDevice.type.equals(mBeiTiXueyaji)){
			pressLinkBeiTiXueyaji(value);
		}else if (myDevice.type.equals(mKadikeXuezhiyi)) {
			pressLinkKadikeXuezhiyi(value);
		}else if (myDevice.type.equals(mFTA901B)) {
			pressLinkFTDuocanjianhuyi(value);
		}
	}
	/**
	 * 选择蓝牙
	 * @param strModel 设备类型
	 */
	private void distributeBluetooth(String strModel,String strName){
		// Runs on every CONNECTED message. BLE types match none of these names, so nothing is
		// attached for them.
		if (strModel.equals(mStrHC503B)) {
			pressLinkHC502B();
		}else if (strModel.equals(mSpo2HC801B)) {
			pressLinkHC801B();
		}else if (strModel.endsWith(mHC601b)) {
			pressLinkHC601B();
		}else if (strModel.endsWith(mFTP202)) {
			pressLinkFTP202();
		}else if (strModel.endsWith(mFT5D8B)) {
			pressLinkFT5D8B();
		}else if (strModel.endsWith(mBTXueyj)) {
			// Blocks the connect toggle until a reading arrives. dataHandler's FTP202 branch,
			// which this device's readings use, makes it clickable again.
			link_type2.setClickable(false);
			pressLink_BaoTongXueyaj();
		}else if (strModel.endsWith(mU102)) {
			pressLinkU102();
		}else if (strModel.endsWith(mBeiTiXueyangyi)) {
			pressLinkBeiTiXueyangyi();
		}else if (strModel.endsWith(mBeiTiXuetangyi)) {
			pressLinkBeiTiXuetangyi();
		}else if (strModel.endsWith(mAerotel)) {
			pressLinkAerotel();
		}
	}
	//心电产品(Aerotel)
	private void pressLinkAerotel() {
		// Splits each 14068-byte block into twelve leads: 3750 samples for the first lead and 938
		// for each of the other eleven (3750 + 11 × 938 = 14068).
		YiSeLieAerotelBluetooth.OnListenAerotelBluetoothData lister = new YiSeLieAerotelBluetooth.OnListenAerotelBluetoothData() {

			@Override
			public void onData(byte[] data) {
				start_recording.setClickable(true);
				start_recording.setBackground(getResources().getDrawable(R.drawable.tv_shape));
				float[] value1 = new float[3750];
				float[] value2 = new float[938];
				float[] value3 = new float[938];
				float[] value4 = new float[938];
				float[] value5 = new float[938];
				float[] value6 = new float[938];
				float[] value7 = new float[938];
				float[] value8 = new float[938];
				float[] value9 = new float[938];
				float[] value10 = new float[938];
				float[] value11 = new float[938];
				float[] value12 = new float[938];
				int newData = 0;
				int m= -1;
				for (int i = 0; i < 3750; i++) {
					// Each unsigned byte b maps to 3*(b-128)/128. For example, 0 gives -3.0, 128
					// gives 0.0 and 255 gives about 2.98.
					newData =data[i] & 0xFF;
					value1 [i] = 3*(float)(newData-128)/128;
				}
				// m is reset to -1 so that ++m fills each lead from index 0.
				m= -1;
				for (int i = 3750; i < 4688; i++) {
					newData =data[i] & 0xFF;
					value2 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 4688; i < 5626; i++) {
					newData =data[i] & 0xFF;
					value3 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 5626; i < 6564; i++) {
					newData =data[i] & 0xFF;
					value4 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 6564; i < 7502; i++) {
					newData =data[i] & 0xFF;
					value5 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 7502; i < 8440; i++) {
					newData =data[i] & 0xFF;
					value6 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 8440; i < 9378; i++) {
					newData =data[i] & 0xFF;
					value7 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 9378; i < 10316; i++) {
					newData =data[i] & 0xFF;
					value8 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 10316; i < 11254; i++) {
					newData =data[i] & 0xFF;
					value9 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 11254; i < 12192; i++) {
					newData =data[i] & 0xFF;
					value10 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 12192; i < 13130; i++) {
					newData =data[i] & 0xFF;
					value11 [++m] = 3*(float)(newData-128)/128;
				}
				m= -1;
				for (int i = 13130; i < 14068; i++) {
					newData =data[i] & 0xFF;
					value12 [++m] = 3*(float)(newData-128)/128;
				}
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<float[]> list = new ArrayList<float[]>();
				list.add(value1);
				list.add(value2);
				list.add(value3);
				list.add(value4);
				list.add(value5);
				list.add(value6);
				list.add(value7);
				list.add(value8);
				list.add(value9);
				list.add(value10);
				list.add(value11);
				list.add(value12);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				// The twelve arrays go to dataHandler in lead order, one for each ECG view in
				// allId.
				message.what = Aerotel;
				dataHandler.sendMessage(message);	
			}
		};
		// No reader is built until the listener has returned a socket.
		if (accept != null) {
			new YiSeLieAerotelBluetooth(context, accept, lister);
		}
	}
	//血糖仪(BeiTi-Xuetangyi)
	private void pressLinkBeiTiXuetangyi() {
		// The single glucose value is posted under FT5D8B, so it appears with two decimals in the
		// first view.
		BeiTiXuetangyiBluetooth.OnListenBeiTiXuetangyiBluetoothData lister = new BeiTiXuetangyiBluetooth.OnListenBeiTiXuetangyiBluetoothData() {
			
			@Override
			public void onData(double xuetang) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Double> list = new ArrayList<Double>();
				list.add(xuetang);
				dataList = list;
							Message message = new Message();
							message.obj = list;
							message.what = FT5D8B;
							dataHandler.sendMessage(message);
						}
					};
			new BeiTiXuetangyiBluetooth(context, myBaseBluetooth, lister);	
	}
	//血氧仪（BeiTi-Xueyangyi）
	private void pressLinkBeiTiXueyangyi(){
		BeiTiXueyangyiBluetooth.OnListenBeiTiXueyangyiBluetoothData lister = new BeiTiXueyangyiBluetooth.OnListenBeiTiXueyangyiBluetoothData() {
			
			@Override
			public void onData(double mailv, double xueyang) {
				if (dataList != null) {
					dataList.clear();
				}
				// The same list object is reused for every reading, so the message gets its own
				// copy, which the next reading cannot clear before it is drawn.
				if (BeiTiXueyangyiList == null) {
					BeiTiXueyangyiList = new ArrayList();
				}else {
					BeiTiXueyangyiList.clear();
				}
				// Oxygen is added before pulse, the reverse of the callback's parameter order, so
				// that each value lands in its matching view.
				BeiTiXueyangyiList.add(xueyang);
				BeiTiXueyangyiList.add(mailv);
				dataList = BeiTiXueyangyiList;
				Message message = new Message();
				message.what = SPO2HC801b;
				message.obj = new ArrayList(BeiTiXueyangyiList);
				dataHandler.sendMessage(message);
			}
		};
		new BeiTiXueyangyiBluetooth(context, myBaseBluetooth, lister);
	}
	//尿液分析仪（U102）
	private void pressLinkU102() {
		// Builds eleven strings in the view order leu, bld, nit, ket, ubg, bil, pro, glu, ph, vc,
		// sg. ph and sg are shown as raw numbers and the rest as graded marks from getConvert.
		U102Bluetooth.OnListenU102BluetoothData datalisten = new U102Bluetooth.OnListenU102BluetoothData() {

			@Override
			public void onData(HashMap<String, Float> map) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<String> list = new ArrayList<String>();
				// Every key must be present, because unboxing a missing map entry into a float
				// throws a NullPointerException.
				float sg = map.get("sg");
				float ph = map.get("ph");
				float pro = map.get("pro");
				float glu = map.get("glu");
				float ket = map.get("ket");
				float bil = map.get("bil");
				float nit = map.get("nit");//0--_    1--+
				float ubg = map.get("ubg");
				float leu = map.get("leu");
				float bld = map.get("bld");
				float vc = map.get("vc");
				list.add(getConvert(leu, "leu") );
				list.add(getConvert(bld, "bld") );
				list.add(getConvert(nit, "nit") );
				list.add(getConvert(ket, "ket") );
				list.add(getConvert(ubg, "ubg") );
				list.add(getConvert(bil, "bil") );
				list.add(getConvert(pro, "pro") );
				list.add(getConvert(glu, "glu") );
				list.add(ph+"" );
				list.add(getConvert(vc, "vc"));
				list.add(sg+"");
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = U102;
				dataHandler.sendMessage(message);
			}
		};
		new U102Bluetooth(context, myBaseBluetooth, datalisten);
	}
	/**
	 * Maps a strip grade to a mark for the given key. For example, ket 5 gives "+4", while leu 5
	 * matches nothing in its block and reaches the end. Any unknown key or out-of-range grade
	 * returns "-", the same as grade 0.
	 */
	private String getConvert(float value,String str) {
		if (str.equals("leu")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+-";
			}else if (value == 2) {
				return "+1";
			}else if (value == 3) {
				return "+2";
			}else if (value == 4) {
				return "+3";
			}
		}if (str.equals("bld")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+-";
			}else if (value == 2) {
				return "+1";
			}else if (value == 3) {
				return "+2";
			}else if (value == 4) {
				return "+3";
			}
		}if (str.equals("nit")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+";
			}
		}if (str.equals("ket")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+-";
			}else if (value == 2) {
				return "+1";
			}else if (value == 3) {
				return "+2";
			}else if (value == 4) {
				return "+3";
			}else if (value == 5) {
				return "+4";
			}
		}if (str.equals("ubg")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+1";
			}else if (value == 2) {
				return "+2";
			}else if (value == 3) {
				return "+3";
			}
		}if (str.equals("bil")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+1";
			}else if (value == 2) {
				return "+2";
			}else if (value == 3) {
				return "+3";
			}
		}if (str.equals("pro")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+-";
			}else if (value == 2) {
				return "+1";
			}else if (value == 3) {
				return "+2";
			}else if (value == 4) {
				return "+3";
			}else if (value == 5) {
				return "+4";
			}
		}if (str.equals("glu")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+-";
			}else if (value == 2) {
				return "+1";
			}else if (value == 3) {
				return "+2";
			}else if (value == 4) {
				return "+3";
			}else if (value == 5) {
				return "+4";
			}
			
		}if (str.equals("vc")) {
			if (value == 0) {
				return "-";
			}else if (value == 1) {
				return "+-";
			}else if (value == 2) {
				return "+1";
			}else if (value == 3) {
				return "+2";
			}else if (value == 4) {
				return "+3";
			}
			
		}
		return "-";
		
	}
	//收缩压、舒张压测试仪(BT-xueyj)
	private void pressLink_BaoTongXueyaj() {
		// Posts high, low and rate under the FTP202 code, so these readings share its drawing
		// branch and re-enable link_type2.
		BTXUEYAJIBluetooth.OnListenBTXUEYAJIBluetooth datalisten = new BTXUEYAJIBluetooth.OnListenBTXUEYAJIBluetooth() {
					
					@Override
					public void onData(double hy, double dy, double xinlv) {
						if (dataList != null) {
							dataList.clear();
						}
						ArrayList<Double> list = new ArrayList<Double>();
						list.add(hy);
						list.add(dy);
						list.add(xinlv);
						dataList = list;
						Message message = new Message();
						message.obj = list;
						message.what = FTP202;
						dataHandler.sendMessage(message);
					}
				};
		new BTXUEYAJIBluetooth(context, myBaseBluetooth, datalisten);
	}
	//血糖仪（FT-5D-8B）
	private void pressLinkFT5D8B() {
		// A one-value glucose list drawn by the FT5D8B branch.
		FT5D8BBluetooth.OnListenFT5D8BBluetoothData datalisten = new FT5D8BBluetooth.OnListenFT5D8BBluetoothData() {
					
					@Override
					public void onData(double x) {
						if (dataList != null) {
							dataList.clear();
						}
						ArrayList<Double> list = new ArrayList<Double>();
						list.add(x);
						dataList = list;
						Message message = new Message();
						message.obj = list;
						message.what = FT5D8B;
						dataHandler.sendMessage(message);
					}
				};
		new FT5D8BBluetooth(context, myBaseBluetooth, datalisten);
	}
	//血压仪(FT-P202)
	private void pressLinkFTP202() {
		FTP202Bluetooth.OnListenFTP202BluetoothData datalisten = new FTP202Bluetooth.OnListenFTP202BluetoothData() {
			
			@Override
			public void onData(double gaoya, double diya,double xinlu) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Double> list = new ArrayList<Double>();
				list.add(gaoya);
				list.add(diya);
				list.add(xinlu);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = FTP202;
				dataHandler.sendMessage(message);
			}
		};
		new FTP202Bluetooth(context, myBaseBluetooth, datalisten);
	}
	//血糖仪（HC-601B）
	private void pressLinkHC601B() {
		// Posted as a Float list, which the HC601B branch formats with two decimals.
		HC601BBluetooth.OnListenHC601BBluetoothData listenData = new HC601BBluetooth.OnListenHC601BBluetoothData() {
			@Override
			public void onData(float bloodsugar) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Float> list = new ArrayList<Float>();
				list.add(bloodsugar);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = HC601B;
				dataHandler.sendMessage(message);
			}
		};
		new HC601BBluetooth(context, myBaseBluetooth, listenData);
	}
	//血氧仪（HC-801B）
	private void pressLinkHC801B() {
		// Reuses HC801BList like the BeiTi oximeter does and posts a copy, so clearing the list at
		// the next reading cannot empty a message that has not been drawn yet.
		HC801BBluetooth.OnListenHC801BBluetoothData listenData = new HC801BBluetooth.OnListenHC801BBluetoothData() {
					
					@Override
					public void onData(double blood_oxygen, double pulse) {
						if (dataList != null) {
							dataList.clear();
						}
						if (HC801BList == null) {
							HC801BList = new ArrayList<Double>();
						}else {
							HC801BList.clear();
						}
						HC801BList.add(blood_oxygen);
						HC801BList.add(pulse);
						dataList = HC801BList;
						Message message = new Message();
						message.obj = new ArrayList(HC801BList);
						message.what = SPO2HC801b;
						dataHandler.sendMessage(message);
					}
				};
		new HC801BBluetooth(context, myBaseBluetooth, listenData);
	}
	//血压仪（HC-502b）
	private void pressLinkHC502B() {
		// Blood pressure in systolic, diastolic, pulse order, drawn by the HC502B branch without
		// formatting.
		HC503BBluetooth.OnListenHC502BBluetoothData listenData = new HC503BBluetooth.OnListenHC502BBluetoothData() {
			@Override
			public void onData(double systolicPressure,double diastolicPressure, double pulse) {
				String result = "\t收缩压:" + systolicPressure + "\n\t舒张压:"
						+ diastolicPressure + "\n\t脉搏:" + pulse;
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Double> list = new ArrayList<Double>();
				list.add(systolicPressure);
				list.add(diastolicPressure);
				list.add(pulse);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = HC502B;
				dataHandler.sendMessage(message);
			}
		};
		new HC503BBluetooth(context, myBaseBluetooth, listenData);
	}
	//血压计（BeiTi-ePA-46B4）
	private void pressLinkBeiTiXueyaji(byte[] value){
		// A new parser is made for every packet, so nothing carries over between packets. After
		// one reading the GATT link closes and the labels go back to idle.
		BeiTiXueyajiBluetooth.OnListenBeiTiXueyajiBluetooth lister = new BeiTiXueyajiBluetooth.OnListenBeiTiXueyajiBluetooth() {
			@Override
			public void onData(double gaoya, double diya, double xinlv) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Double> list = new ArrayList<Double>();
				list.add(gaoya);
				list.add(diya);
				list.add(xinlv);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = BeiTiXueyaji;
				dataHandler.sendMessage(message);
				// One reading ends the session, and the user reconnects through link_type2.
				connectGatt.close();
				connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
			}
		};
		Bluetooth = new BeiTiXueyajiBluetooth(context, lister);
		((BeiTiXueyajiBluetooth)Bluetooth).parseData(value);
	}
	//多参数监护仪（FT-A901B）
	private void pressLinkFTDuocanjianhuyi(byte[] value) {
		FTDuocanjianhuyiBluetooth.OnListenFTDuocanjianhuyiBluetooth lister = new FTDuocanjianhuyiBluetooth.OnListenFTDuocanjianhuyiBluetooth() {
			
			@Override
			public void onData(String hr, String spo2, String pr, String bt,String bglu,float[] ecg_I) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Object> list = new ArrayList<Object>();
				list.add(spo2);
				list.add(pr);
				list.add(bt);
				list.add(bglu);
				list.add(hr);
				list.add(ecg_I);
				dataList = list;
				Message message = new Message();
				// A copy is posted because the next reading clears dataList, which is this same
				// list.
				message.obj = new ArrayList<Object>(list);
				message.what = FTA901B;
				dataHandler.sendMessage(message);
			}
		};
		// The parser is created on the first packet and reused, so it keeps the listener passed on
		// that first call. Listeners built on later calls are never attached.
		if(Bluetooth == null){
			Bluetooth = new FTDuocanjianhuyiBluetooth(context, lister);
		}
		((FTDuocanjianhuyiBluetooth)Bluetooth).parseData(value);
	}
	//血脂仪（Kadike-Xuezhiyi）
	private void pressLinkKadikeXuezhiyi(byte[] value) {
		KadikeiXuezhiyiBluetooth.OnListenKadikeiXuezhiyiBluetooth lister = new KadikeiXuezhiyiBluetooth.OnListenKadikeiXuezhiyiBluetooth() {
			
			
			@Override
			public void onData(String xuezhi, String gaomiduzhi, String ganyousanzhi, String dimiduzhi) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<String> list = new ArrayList<String>();
				list.add(xuezhi);
				list.add(gaomiduzhi);
				list.add(ganyousanzhi);
				list.add(dimiduzhi);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = KadikeXuezhiyi;
				dataHandler.sendMessage(message);
				connectGatt.close();
				connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
			}
		};
		// Same reuse as the mFTA901B path: the first packet's parser and listener stay for the
		// rest of the session.
		if (Bluetooth == null) {
			Bluetooth = new KadikeiXuezhiyiBluetooth(context, lister);
		}
		((KadikeiXuezhiyiBluetooth)Bluetooth).parseData(value);
	}
	//贝体额温枪-红外测温（BeiTi-Erwenqiang）
	private void pressLinkBeiTierwenqiang(byte[] value){
		BeiTiErwenqiangBluetooth.OnListenBeiTiErwenqiangBluetooth lister = new BeiTiErwenqiangBluetooth.OnListenBeiTiErwenqiangBluetooth() {
			
			@Override
			public void onData(double tmp) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Double> list = new ArrayList<Double>();
				list.add(tmp);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = BeiTierwenqiang;
				dataHandler.sendMessage(message);
				connectGatt.close();
				connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
			}
		};
		// Replaced on every packet like the other one-shot BLE parsers. The reading closes the
		// GATT link afterwards.
		Bluetooth = new BeiTiErwenqiangBluetooth(context, lister);
		((BeiTiErwenqiangBluetooth)Bluetooth).parseData(value);
	}
	//贝体智能体脂肪称(BeiTi-Zhifangcheng)
	private void pressLinkBeiTizhifangcheng(byte[] value) {
		BeiTizhifangchengBluetooth.OnListenBeiTiZhifangchengBluetooth lister = new BeiTizhifangchengBluetooth.OnListenBeiTiZhifangchengBluetooth() {
			
			@Override
			public void onData(double weight, double fat, double water,double muscle, double bone, double calorie, double infat) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Double> list = new ArrayList<Double>();
				// infat goes first, ahead of weight, to fill the first view of this layout.
				list.add(infat);
				list.add(weight);
				list.add(fat);
				list.add(water);
				list.add(muscle);
				list.add(bone);
				list.add(calorie);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = BeiTizhifangcheng;
				dataHandler.sendMessage(message);
				connectGatt.close();
				connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
			}
		};
		Bluetooth = new BeiTizhifangchengBluetooth(context, lister);
		((BeiTizhifangchengBluetooth)Bluetooth).parseData(value);
	}
	//贝体智能秤(BT-Tizhongj)
	private void pressLinkBTtizhongj(byte[] value) {
		BTTizhongchengBluetooth.OnListenBTBTTizhongchengBluetooth lister = new BTTizhongchengBluetooth.OnListenBTBTTizhongchengBluetooth() {
		
			@Override
			public void onData(double weight, double fat, double water,double muscle, double bone, double calorie, double bmi) {
				if (dataList != null) {
					dataList.clear();
				}
				ArrayList<Double> list = new ArrayList<Double>();
				// 0.0 fills the first slot, where the BeiTizhifangcheng path puts infat. The bmi
				// argument is not placed in the list.
				list.add(0.0);
				list.add(weight);
				list.add(fat);
				list.add(water);
				list.add(muscle);
				list.add(bone);
				list.add(calorie);
				dataList = list;
				Message message = new Message();
				message.obj = list;
				message.what = BTTizhongj;
				dataHandler.sendMessage(message);
				connectGatt.close();
				connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
			}
		};
		Bluetooth = new BTTizhongchengBluetooth(context, lister);
		((BTTizhongchengBluetooth)Bluetooth).parseData(value);
	}
	
	/**
	 * Runs on the main thread and copies list element i into allId.get(i). A list longer than
	 * allId would throw IndexOutOfBoundsException. The branch is chosen by msg.what, and the first
	 * matching branch wins.
	 */
	Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Blood pressure is shown unformatted, for example "120.0".
			if (msg.what == HC502B) {//血压
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(""+list.get(i));
				}
			}else if (msg.what == BeiTierwenqiang) {
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					// %.2f gives two decimals, for example 36.5 becomes "36.50".
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == BeiTiXueyaji){
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == BeiTizhifangcheng){
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == BTTizhongj){
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == SPO2HC801b) {//血氧血脉
				ArrayList<Integer> list = (ArrayList<Integer>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == HC601B) {
				ArrayList<Float> list = (ArrayList<Float>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == FTP202) {
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
				// Re-enables the toggle that distributeBluetooth disabled for BT-xueyj.
				link_type2.setClickable(true);
			}else if (msg.what ==  FT5D8B) {
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == SPO2HC801b) {
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == FT5D8B) {
				ArrayList<Double> list = (ArrayList<Double>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					tv_info.setText(String.format("%.2f", list.get(i)));
				}
			}else if (msg.what == Aerotel) {
				// For mAerotel every view is a MyECGDataView. Each lead goes to its own view, and
				// start is called before its samples are added.
				ArrayList<float[]> list = (ArrayList<float[]>)msg.obj;
						for (int i = 0; i < list.size(); i++) {
							MyECGDataView tv_info = (MyECGDataView) allId.get(i);
							float[] data = list.get(i);
							tv_info.start();
							tv_info.addData(data);
						}

				
			}else if (msg.what == U102) {
				ArrayList<String> list = (ArrayList<String>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					String str = list.get(i);
					tv_info.setText(str);
				}
			}else if (msg.what == KadikeXuezhiyi) {
				ArrayList<String> list = (ArrayList<String>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					TextView tv_info = (TextView) allId.get(i);
					String str = list.get(i);
					tv_info.setText(str);
				}
			}else if (msg.what == FTA901B) {
				ArrayList<Object> list = (ArrayList<Object>)msg.obj;
				for (int i = 0; i < list.size(); i++) {
					// The last element is the ECG float array for the last view, and the others
					// are strings for TextViews.
					if (i == list.size()-1) {
						MyECGDataView tv_info = (MyECGDataView) allId.get(i);
						float[] data = (float[])list.get(i);
						tv_info.start();
						tv_info.addData(data);
					}else {
						TextView tv_info = (TextView) allId.get(i);
						String str = (String) list.get(i);
						String text = tv_info.getText().toString().trim();
						// Index 3, bglu, keeps its shown value when the new string is "0.0", so a
						// glucose reading stays on screen through later packets that carry 0.0.
						if (i == 3) {
							if (text != null && !str.equals("0.0")) {
								tv_info.setText(str);
							}
						}else {
							tv_info.setText(str);
						}
					}
				}
			}
		};
	};
	
	//连接状态
	final int CONNECT_STATUS_IDLE = 1;		//空闲
	final int CONNECT_STATUS_CONNECTING = 2;//连接中
	final int CONNECT_STATUS_CONNECTED = 3;	//已连接
	/**
	 * Sets both status labels, and link_type2's text is also the state its click handler reads.
	 * CONNECTED also calls distributeBluetooth, so every reconnect attaches a fresh reader to
	 * myBaseBluetooth.
	 */
	Handler connectHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_STATUS_IDLE:
				link_type.setText("未连接");
				link_type2.setText("连接设备");
				link_type2.setBackground(getResources().getDrawable(R.drawable.tv_shape));
				break;
			case CONNECT_STATUS_CONNECTING:
				link_type.setText("连接中");
				link_type2.setText("连接中");
				link_type2.setBackground(getResources().getDrawable(R.drawable.tv_shape_g));
				break;
			case CONNECT_STATUS_CONNECTED:
				link_type.setText("已连接");
				link_type2.setText("断开连接");
				link_type2.setBackground(getResources().getDrawable(R.drawable.tv_shape));
				distributeBluetooth(myDevice.type, myDevice.name);
				break;

			}
		}
	};
	
	/**
	 * Counts non-empty views first and refuses an empty upload. It then walks infoView's sign
	 * groups and pairs each sign code with the view at a running index, so the total sign count
	 * must line up with allId's order.
	 */
	private void submitData() {
		int num = 0;
		for (int j = 0; j < allId.size(); j++) {
			if(myDevice.type.equals(mAerotel)){
				MyECGDataView tv_info = (MyECGDataView) allId.get(j);
				String text = tv_info.getData();
					if(text.length() > 0)
						num++;
			}else if (myDevice.type.equals(mFTA901B)) {
				// The mFTA901B ECG view is left out of the count, so ECG data alone does not allow
				// an upload.
				if (j != allId.size()-1) {
					TextView tv_info = (TextView) allId.get(j);
					String text = tv_info.getText().toString().trim();
					if(text.length() > 0)
						num++;
				}
			}else {
				TextView tv_info = (TextView) allId.get(j);
				String text = tv_info.getText().toString().trim();
				if(text.length() > 0)
					num++;
			}
			
		}
		if(num != 0){
			List<AddBuletoothInfoView.deviceInfo> list = infoView.getDeviceInfo();
			String url = ServiceMap2.QING_TI_JIAN_SUBMIT_DATAINFO;
			
			ArrayList<DeviceCollectionParam.SignGroupParam> dataList = new ArrayList<DeviceCollectionParam.SignGroupParam>();
			DeviceCollectionParam requestdate = new DeviceCollectionParam();
			requestdate.customerid = user_id;
			// index runs across all groups. For example, groups of 3 and 2 signs read views 0–2
			// and then 3–4.
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				// SignGroupParam and HealthSignParam are inner classes, so they are
				// created through the requestdate instance.
				DeviceCollectionParam.SignGroupParam deparam = requestdate.new SignGroupParam();
				AddBuletoothInfoView.deviceInfo info = list.get(i);
				deparam.devicename = myDevice.name;
				deparam.signTypeCode = info.signTypeCode;
				// Time in whole seconds since the epoch, set separately for each group.
				deparam.addtime = new Date().getTime()/1000;
				ArrayList<DeviceCollectionParam.HealthSignParam> datas = new ArrayList<DeviceCollectionParam.HealthSignParam>();
				for (int j = 0; j <  info.data.size(); j++) {
					DeviceCollectionParam.HealthSignParam param = requestdate.new HealthSignParam();
					param.signcode = info.data.get(j).signcode;
					if(myDevice.type.equals(mAerotel)){
						// For mAerotel every value comes from an ECG view's getData.
						String text = ((MyECGDataView) allId.get(index)).getData();
						param.value = text;
					}else if (myDevice.type.equals(mFTA901B)) {
						// For mFTA901B the last sign of the last group takes the ECG data. When
						// getData returns null that sign is skipped, and being last it shifts no
						// later index.
						if (i == list.size()-1) {
							if (j == info.data.size()-1) {
								String text = ((MyECGDataView) allId.get(allId.size()-1)).getData();
								if(text == null){
									continue;
								}
								param.value = text;
							}else {
								String text = ((TextView) allId.get(index)).getText().toString().trim();
								param.value = text;
							}
						}else {
							String text = ((TextView) allId.get(index)).getText().toString().trim();
							param.value = text;
						}
					}else{
						String text = ((TextView) allId.get(index)).getText().toString().trim();
						param.value = text;
					}
					
					datas.add(param);
					index++;
				}
				deparam.healthSignDatas = datas;
				dataList.add(deparam);
			}
			requestdate.datadetails = dataList;
			// The screen closes only when result is "success". Otherwise the server message is
			// shown and the entered values stay for another try.
			TaskManager.getInstance().startRequest(url, requestdate, new BaseRequestCallBack2<Response>(context) {
				@Override
				public void onRequestSuccess(Response responseInfo) {
					if(responseInfo.result.equals("success")){
						Toast.makeText(DeviceCollectionActivity.this.context, responseInfo.msg, Toast.LENGTH_SHORT).show();
						DeviceCollectionActivity.this.finish();
					}else {
						Toast.makeText(DeviceCollectionActivity.this.context, responseInfo.msg, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onRequestFailure(HttpException error, String msg) {
					// Any transport failure shows the same timeout text, whatever the cause.
					Toast.makeText(DeviceCollectionActivity.this.context, "网络连接超时", Toast.LENGTH_SHORT).show();
				}
				
			}, 3);
		}else {
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the classic and the GATT connections and the listening socket when the screen is
		// destroyed.
		if (myBaseBluetooth != null) {
			myBaseBluetooth.close();
		}
		if (connectGatt != null) {
			connectGatt.close();
			connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
		}
		// a listener still waiting for the Aerotel collector stops listening
		if (listenSocket != null) {
			try {
				listenSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// the receiver is only registered for Aerotel devices
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Non-static inner class, so it reads myDevice from the activity on every broadcast it
	 * receives.
	 */
	public class PairingRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Answers the pairing request of the picked collector with its fixed PIN so bonding goes
        	// ahead without user input. Requests from other devices are left to the system.
        	if(myDevice.type.equals(mAerotel)){
	            String strPsw = "39121440";
	            BluetoothDevice btDevice= intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            if (!myDevice.mac.equals(btDevice.getAddress())) {
	            	return;
	            }
	            try {
	            	ClsUtils.setPin(btDevice.getClass(), btDevice, strPsw); // 手机和蓝牙采集器配对
	            	} catch (Exception e) {
	            	e.printStackTrace();
	            }
        	}
        }
    }

}

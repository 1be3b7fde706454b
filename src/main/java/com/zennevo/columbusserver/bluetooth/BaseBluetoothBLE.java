/*
 * Connects to one BLE health device over GATT and forwards its notification bytes. linkDevice
 * opens the connection and posts CONNECT_STATUS_* codes to the given Handler. After service
 * discovery, the type string picks a BaseBLE handler, and each finished write calls back into that
 * handler. Changed characteristic values go to BLEDataback, except that FT-A901B frames with a
 * matching header are answered by sendMSG.
 */
package com.zennevo.columbusserver.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.zennevo.columbusserver.bluetooth.device.ble.BaseBLE;
import com.zennevo.columbusserver.bluetooth.device.ble.UUIDBleBTTizhongcheng;
import com.zennevo.columbusserver.bluetooth.device.ble.UUIDBleBeiTiErwenqiang;
import com.zennevo.columbusserver.bluetooth.device.ble.UUIDBleBeiTiXueyaji;
import com.zennevo.columbusserver.bluetooth.device.ble.UUIDBleBeiTiZhifangcheng;
import com.zennevo.columbusserver.bluetooth.device.ble.UUIDBleFTDuocanjianhuyi;
import com.zennevo.columbusserver.bluetooth.device.ble.UUIDBleKadikeXuezhiyi;

import java.util.UUID;

public class BaseBluetoothBLE {

	/**
	 * Receives raw characteristic values on the GATT callback thread.
	 */
	public interface BLEDataback {
		public void getData(byte[] back);

	}

	/**
	 * Set only by getcharacteristic after service discovery. It is null before then and keeps its
	 * old value when the type matches no known device.
	 */
	private BaseBLE btble = null;

	/**
	 * The type passed to linkDevice must equal one of these strings exactly, because
	 * getcharacteristic compares them with equals.
	 */
	public final String mBeiTzhifangcheng = "BeiT-Zhifangcheng";
	public final String mBeiTerwenqiang = "BeiT-Erwenqiang";
	public final String mBeiTiXueyaji = "BeiT-ePA-46B4";
	public final String mBTTizhongj = "BT-Tizhongj";
	public final String mKadikeXuezhiyi = "Kadike-Xuezhiyi";
	public final String mFTA901B = "FT-A901B";
	/**
	 * sendMSG writes to CHARACTER_UUID2 inside SERVER_UUID; the two characteristic strings are
	 * equal.
	 */
	private String CHARACTER_UUID = "0000ff61-0000-1000-8000-00805f9b34fb";
	private String CHARACTER_UUID2 = "0000ff61-0000-1000-8000-00805f9b34fb";
	private String SERVER_UUID = "0000ff60-0000-1000-8000-00805f9b34fb";

	private Context context;


	private BLEDataback back;
	private BluetoothGatt connectGatt;
	private String type;
	/**
	 * Receives empty messages whose what is one of the CONNECT_STATUS_* values.
	 */
	private Handler connectHandle;
	
	public BaseBluetoothBLE(Context context, BLEDataback db, Handler connect) {
		super();
		this.context = context;
		this.back = db;
		this.connectHandle = connect;
	}

	final int CONNECT_STATUS_IDLE = 1;
	final int CONNECT_STATUS_CONNECTING = 2;
	final int CONNECT_STATUS_CONNECTED = 3;

	/**
	 * Returns the new BluetoothGatt, or null when the BluetoothManager or the adapter is
	 * unavailable. autoConnect is false, so it connects directly.
	 */
	public BluetoothGatt linkDevice(String address, final String type,final String height) {
		this.type = type;
		BluetoothManager mbluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mbluetoothManager != null) {
			BluetoothAdapter adapter = mbluetoothManager.getAdapter();
			if (adapter != null) {
				BluetoothDevice device = adapter.getRemoteDevice(address);
				connectGatt = device.connectGatt(context, false,
						new BluetoothGattCallback() {

							@Override
							public void onConnectionStateChange(
									BluetoothGatt gatt, int status, int newState) {
								super.onConnectionStateChange(gatt, status,
										newState);

								// Service discovery starts only once the link is up; its result
								// arrives in onServicesDiscovered.
								if (newState == BluetoothProfile.STATE_CONNECTED) {
									connectHandle.sendEmptyMessage(CONNECT_STATUS_CONNECTED);
									// 发现服务
									gatt.discoverServices();
								} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
									connectHandle.sendEmptyMessage(CONNECT_STATUS_IDLE);
								}
							}

							@Override
							public void onServicesDiscovered(BluetoothGatt gatt,
									int status) {
								// The handler is chosen whatever the discovery status is.
								getcharacteristic(gatt, type,height);
							}

							@Override
							public void onCharacteristicWrite(BluetoothGatt gatt,
									BluetoothGattCharacteristic characteristic,
									int status) {
								// Each completed write, including the sendMSG reply, hands the
								// gatt back to the device handler.
								btble.getcharacteristic(gatt);
							}

							@Override
							public void onCharacteristicChanged(
									BluetoothGatt gatt,
									BluetoothGattCharacteristic characteristic) {
								byte[] byteContent = characteristic.getValue();
								// Bytes 0, 1 and 4 are read here, so FT-A901B frames are expected
								// to hold at least five bytes.
								if (type.equals("FT-A901B")) {
									if (byteContent[0] == 0x5F
											&& byteContent[1] == 0x0D
											&& byteContent[4] == 0x02) {
										sendMSG(gatt);
									} else {
										bleData(byteContent);
									}
								} else {
									bleData(byteContent);
								}
							}

						});
			}
		}
		return connectGatt;
	}

	private void sendMSG(BluetoothGatt gatt) {
		// Bytes 0 to 7 are fixed, and setXOR fills byte 8 with their XOR check byte.
		byte[] sreachDeviceBuffer = new byte[9];
		sreachDeviceBuffer[0] = 0x4F;
		sreachDeviceBuffer[1] = 0x0D;
		sreachDeviceBuffer[2] = 0x11;
		sreachDeviceBuffer[3] = 0x11;
		sreachDeviceBuffer[4] = 0x03;
		sreachDeviceBuffer[5] = 0x11;
		sreachDeviceBuffer[6] = 0x11;
		sreachDeviceBuffer[7] = (byte) 0xFE;
		setXOR(sreachDeviceBuffer, sreachDeviceBuffer.length - 1);
		BluetoothGattService serviceLe = gatt.getService(UUID
				.fromString(SERVER_UUID));
		BluetoothGattCharacteristic characteristic = serviceLe
				.getCharacteristic(UUID.fromString(CHARACTER_UUID2));
		characteristic.setValue(sreachDeviceBuffer);
		gatt.writeCharacteristic(characteristic);
	}

	// 验证帧尾
	private void setXOR(byte[] data, int length) {
		// XORs data[0] through data[length-1] into data[length], so length must be below
		// data.length. For example, {0x01, 0x02, 0x00} with length 2 becomes {0x01, 0x02, 0x03}.
		if (null != data && data.length != 0) {
			byte xor = 0;
			for (int i = 0; i < length; i++) {
				xor ^= data[i];
			}
			data[length] = xor;
		} else
			data[length] = 0;
	}

	/**
	 * height is forwarded only to the UUIDBleBTTizhongcheng and UUIDBleBeiTiZhifangcheng handlers.
	 */
	private void getcharacteristic(BluetoothGatt gatt, String type,String height) {
		if (type.equals(mBTTizhongj)) {
			btble = new UUIDBleBTTizhongcheng(context, gatt,height);
		} else if (type.equals(mBeiTzhifangcheng)) {
			btble = new UUIDBleBeiTiZhifangcheng(context, gatt,height);
		} else if (type.equals(mBeiTerwenqiang)) {
			btble = new UUIDBleBeiTiErwenqiang(context, gatt);
		} else if (type.equals(mBeiTiXueyaji)) {
			btble = new UUIDBleBeiTiXueyaji(context, gatt);
		} else if (type.equals(mKadikeXuezhiyi)) {
			btble = new UUIDBleKadikeXuezhiyi(context, gatt);
		} else if (type.equals(mFTA901B)) {
			btble = new UUIDBleFTDuocanjianhuyi(context, gatt);
		}
	}

	/**
	 * Passes the bytes unchanged to the callback given in the constructor.
	 */
	private void bleData(byte[] data) {
		back.getData(data);

	}

}

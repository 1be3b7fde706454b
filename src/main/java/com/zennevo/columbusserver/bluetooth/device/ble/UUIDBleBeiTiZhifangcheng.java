/*
 * Writes a seven-byte command ending in the user's height to characteristic fff3 when constructed.
 * getcharacteristic subscribes to fff4 in the same service. The constructor does not subscribe on
 * its own, so getcharacteristic must be called separately.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import java.util.UUID;

public class UUIDBleBeiTiZhifangcheng extends BaseBLE {

	private Context context;
	private BluetoothGatt gatt;
	private byte[] sreachDeviceBuffer;
	private String height;
	private String CHARACTER_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
	private String CHARACTER_UUID2 = "0000fff3-0000-1000-8000-00805f9b34fb";
	private String SERVER_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

	public UUIDBleBeiTiZhifangcheng(Context context, BluetoothGatt gatt, String height) {
		this.context = context;
		this.gatt = gatt;
		this.height = height;
		// A non-numeric height throws NumberFormatException. The byte cast keeps only the low 8
		// bits, so 300 becomes 44.
		int mheight = Integer.parseInt(height);
		// No check byte is appended; the height goes out unchanged as the final byte.
		sreachDeviceBuffer = new byte[] { (byte) 0xFD, (byte) 0x53, (byte) 0x40, (byte) 0x00, (byte) 0x40, (byte) 0x99,
				(byte) mheight };
		BluetoothGattCharacteristic readCharaCteristic = gatt.getService(UUID.fromString(SERVER_UUID))
				.getCharacteristic(UUID.fromString(CHARACTER_UUID2));
		readCharaCteristic.setValue(sreachDeviceBuffer);
		gatt.writeCharacteristic(readCharaCteristic);
	}

	/**
	 * Turns local notification on, then writes ENABLE_NOTIFICATION_VALUE to each descriptor and
	 * prints its UUID. A missing service or characteristic throws NullPointerException.
	 */
	@Override
	public void getcharacteristic(BluetoothGatt gatt) {
		// 设置需要接收数据:
		BluetoothGattCharacteristic readCharaCteristic = gatt.getService(UUID.fromString(SERVER_UUID))
				.getCharacteristic(UUID.fromString(CHARACTER_UUID));
		gatt.setCharacteristicNotification(readCharaCteristic, true);
		// 获取蓝牙上传的数据:
		for (BluetoothGattDescriptor dp : readCharaCteristic.getDescriptors()) {
			System.out.println(dp.getUuid().toString());
			dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(dp);
		}
	}
}

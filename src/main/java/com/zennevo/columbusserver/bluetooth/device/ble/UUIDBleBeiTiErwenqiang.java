/*
 * Subscribes to notifications on characteristic fff4 of service fff0 as soon as it is built; it
 * sends no command to the device.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import java.util.UUID;

public class UUIDBleBeiTiErwenqiang extends BaseBLE {


	private Context context;
	private BluetoothGatt gatt;
	private String CHARACTER_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
	private String CHARACTER_UUID2 = "0000fff3-0000-1000-8000-00805f9b34fb";
	private String SERVER_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

	public UUIDBleBeiTiErwenqiang(Context context, BluetoothGatt gatt) {
		this.context = context;
		this.gatt = gatt;
		getcharacteristic(gatt);
	}

	/**
	 * Switches local notification on, then writes ENABLE_NOTIFICATION_VALUE to each descriptor and
	 * prints each descriptor's UUID. A missing service or characteristic gives null and a
	 * NullPointerException.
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

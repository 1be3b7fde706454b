// Transport as UUIDBleBeiTiErwenqiang's: service fff0, notifications on fff4, no command write (the device's own UUIDs are not in the tree).
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import java.util.UUID;

public class UUIDBleKadikeXuezhiyi extends BaseBLE {

	private Context context;
	private BluetoothGatt gatt;
	private String CHARACTER_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
	private String SERVER_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";

	/**
	 * Subscribes right away; the text arrives in notifications on fff4.
	 */
	public UUIDBleKadikeXuezhiyi(Context context, BluetoothGatt gatt) {
		this.context = context;
		this.gatt = gatt;
		getcharacteristic(gatt);
	}

	@Override
	public void getcharacteristic(BluetoothGatt gatt) {
		// 设置需要接收数据:
		BluetoothGattCharacteristic readCharaCteristic = gatt.getService(UUID.fromString(SERVER_UUID))
				.getCharacteristic(UUID.fromString(CHARACTER_UUID));
		gatt.setCharacteristicNotification(readCharaCteristic, true);
		// 获取蓝牙上传的数据:
		for (BluetoothGattDescriptor dp : readCharaCteristic.getDescriptors()) {
			dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(dp);
		}
	}
}

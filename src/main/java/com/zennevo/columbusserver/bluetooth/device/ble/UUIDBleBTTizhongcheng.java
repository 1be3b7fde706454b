/*
 * Sets up a scale's GATT link. The constructor writes a six-byte command carrying the user's
 * height to characteristic 2a6c. getcharacteristic turns on notifications for 2a6d in the same
 * service. The constructor does not call getcharacteristic, so notifications start only when it is
 * called separately.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import java.util.UUID;

public class UUIDBleBTTizhongcheng extends BaseBLE {

	private Context context;
	private BluetoothGatt gatt;
	private byte[] sreachDeviceBuffer;
	private String height;
	private String CHARACTER_UUID = "00002a6d-0000-1000-8000-00805f9b34fb";
	private String CHARACTER_UUID2 = "00002a6c-0000-1000-8000-00805f9b34fb";
	private String SERVER_UUID = "00001950-0000-1000-8000-00805f9b34fb";

	public UUIDBleBTTizhongcheng(Context context, BluetoothGatt gatt, String height) {
		this.context = context;
		this.gatt = gatt;
		this.height = height;
		// height must be a decimal integer, or parseInt throws NumberFormatException. The byte
		// cast keeps only the low 8 bits, so values above 255 wrap around.
		int mheight = Integer.parseInt(height);
		// The last byte is the height XORed with 0xBC: 170 (0xAA) gives 0x16.
		sreachDeviceBuffer = new byte[] { (byte) 0xA5, (byte) 0x00, (byte) 0x00, (byte) 0x19, (byte) mheight,
				(byte) (mheight ^ 0xbc) };

		// getService returns null when the service is absent, and the chained call then throws
		// NullPointerException.
		BluetoothGattCharacteristic readCharaCteristic = gatt.getService(UUID.fromString(SERVER_UUID))
				.getCharacteristic(UUID.fromString(CHARACTER_UUID2));
		readCharaCteristic.setValue(sreachDeviceBuffer);
		gatt.writeCharacteristic(readCharaCteristic);
	}

	/**
	 * Turns on local notification first. Then it writes ENABLE_NOTIFICATION_VALUE to every
	 * descriptor of the characteristic so the device starts sending.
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

/*
 * Starts a monitor session by writing an eight-byte command, whose last byte is an XOR check, to
 * characteristic ff61 of service ff60. getcharacteristic subscribes to notifications on that same
 * characteristic. Both UUID fields name ff61, so the command and the incoming data use one
 * characteristic.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import java.util.UUID;

public class UUIDBleFTDuocanjianhuyi extends BaseBLE {
	private String CHARACTER_UUID = "0000ff61-0000-1000-8000-00805f9b34fb";
	private String CHARACTER_UUID2 = "0000ff61-0000-1000-8000-00805f9b34fb";
	private String SERVER_UUID = "0000ff60-0000-1000-8000-00805f9b34fb";
	private byte[] sreachDeviceBuffer;
	private Context context;
	private BluetoothGatt gatt;

	public UUIDBleFTDuocanjianhuyi(Context context, BluetoothGatt gatt) {
		this.context = context;
		this.gatt = gatt;
		// setXOR replaces the final 0x4F with the XOR of the first seven bytes, which works out to
		// 0xB2.
		sreachDeviceBuffer = new byte[] { 0x4F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x02, (byte) 0xFF,
				(byte) 0xFF, 0x4F };
		// 最后一个字节为前面各字节的异或校验
		setXOR(sreachDeviceBuffer, sreachDeviceBuffer.length - 1);
		BluetoothGattCharacteristic readCharaCteristic = gatt.getService(UUID.fromString(SERVER_UUID))
				.getCharacteristic(UUID.fromString(CHARACTER_UUID2));
		readCharaCteristic.setValue(sreachDeviceBuffer);
		gatt.writeCharacteristic(readCharaCteristic);
	}

	/**
	 * Switches local notification on, then writes ENABLE_NOTIFICATION_VALUE to each descriptor,
	 * without printing.
	 */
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

	/**
	 * XORs array[0] through array[length-1] and stores the result at index length, so length must
	 * be smaller than array.length.
	 */
	private void setXOR(byte[] array, int length) {
		byte XOR = 0;
		if (array == null || array.length == 0) {
			array[length] = 0;
			return;
		}
		for (int i = 0; i < length; ++i) {
			XOR ^= array[i];
		}
		array[length] = XOR;
	}
}

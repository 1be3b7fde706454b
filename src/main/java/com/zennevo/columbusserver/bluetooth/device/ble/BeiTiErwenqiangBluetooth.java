// Frame read as BeiTizhifangchengBluetooth's: header 0xFF at byte 0, bytes 1-2 a big-endian value in tenths (°C).
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

/**
 * Body-temperature notifications. The owner passes raw bytes to parseData, which reports degrees.
 */
public class BeiTiErwenqiangBluetooth extends BluetoothGattCallback {

	private Context context;
	private OnListenBeiTiErwenqiangBluetooth mlister;

	public BeiTiErwenqiangBluetooth(Context context,
			OnListenBeiTiErwenqiangBluetooth listen) {
		this.context = context;
		mlister = listen;
	}

	/**
	 * Only frames of at least 3 bytes starting with 0xFF are parsed. For example, 0xFF,0x01,0x6D
	 * gives 36.5.
	 */
	public void parseData(byte[] data) {
		if (data != null && data.length >= 3 && (data[0] & 0xff) == 0xff) {
			// The & 0xff keeps both bytes unsigned, so the result ranges from 0 to 6553.5.
			double tmp = ((data[1] & 0xff) * 256 + (data[2] & 0xff)) * 0.1;
			mlister.onData(tmp);
		}
	}

	public interface OnListenBeiTiErwenqiangBluetooth {
		public void onData(double tmp);
	}

}

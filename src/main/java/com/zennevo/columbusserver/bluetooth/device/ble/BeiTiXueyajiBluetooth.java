// Frame read as FTP202Bluetooth's reading frame: systolic byte 16, diastolic byte 17, pulse byte 19 (20 bytes or more).
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

/**
 * Blood pressure over BLE. parseData takes one notification and reports systolic, diastolic and
 * pulse.
 */
public class BeiTiXueyajiBluetooth extends BluetoothGattCallback {

	private Context context;
	private OnListenBeiTiXueyajiBluetooth mlister;

	public BeiTiXueyajiBluetooth(Context context,
			OnListenBeiTiXueyajiBluetooth listen) {
		this.context = context;
		mlister = listen;
	}

	/**
	 * Shorter notifications and frames with a zero value (no finished reading) are skipped.
	 */
	public void parseData(byte[] data) {
		// Index 19 is read, so at least 20 bytes are needed. Any bytes beyond that are ignored.
		if (data != null && data.length >= 20) {
			double gaoya = (data[16] & 0xff);
			double diya = (data[17] & 0xff);
			double xinlv = (data[19] & 0xff);
			if (gaoya != 0 && diya != 0 && xinlv != 0) {
				mlister.onData(gaoya, diya, xinlv);
			}
		}
	}

	public interface OnListenBeiTiXueyajiBluetooth {
		public void onData(double gaoya, double diya, double xinlv);
	}

}

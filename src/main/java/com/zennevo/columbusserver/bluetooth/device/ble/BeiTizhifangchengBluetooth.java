/*
 * Decodes body-composition packets from a scale and reports them to a listener. parseData first
 * checks byte 0. It skips packets whose byte 12 has a high nibble of all ones. Otherwise it calls
 * onData with seven values.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public class BeiTizhifangchengBluetooth extends BluetoothGattCallback {

	private Context context;
	private OnListenBeiTiZhifangchengBluetooth mlister;

	public BeiTizhifangchengBluetooth(Context context,
			OnListenBeiTiZhifangchengBluetooth listen) {
		this.context = context;
		mlister = listen;
	}

	public void parseData(byte[] data) {
		// Only packets that start with 0xFF are decoded. Fields are read up to byte 19, so at
		// least 20 bytes are needed.
		if ((data[0] & 0xff) == 0xff) {
			int weightStatus = data[12] & 0xf0;
			// When byte 12 has a high nibble of 0xF, no callback is made; only an empty line is
			// printed.
			if (weightStatus == 240) {
				System.out.println();
			} else {
				// The 0x3F mask drops the top two bits of byte 1: 0x02,0x58 gives 600, which
				// becomes 60.0.
				double mweight = ((data[1] & 0x3f & 0xff) * 256 + (data[2] & 0xff)) * 0.1;
				// The high nibble of byte 12 is the high part of fat, so 0x10 adds 256.
				double mfat = ((((data[12] & 0xf0) & 0xff) >> 4) * 256 + (data[11] & 0xff)) * 0.1;
				double water = (((data[12] & 0x0f) & 0xff) * 256 + (data[13] & 0xff)) * 0.1;
				double muscle = (((data[14] & 0xff)) * 256 + (data[15] & 0xff)) * 0.1;
				// Bone is a single byte in tenths. The infat value below is a plain whole number.
				double bone = (((data[16] & 0xff)) * 0.1);
				double infat = (((data[17] & 0xff))) + 0;
				double calorie = (((data[18] & 0xff) * 256) + (data[19] & 0xff));
				// infat is passed as the last argument, which the interface names bmi.
				mlister.onData(mweight, mfat, water, muscle, bone, calorie,
						infat);
			}
		}
	}

	public static final String bytesToHexString(byte[] bArray) {
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	public interface OnListenBeiTiZhifangchengBluetooth {
		public void onData(double weight, double fat, double water,
				double muscle, double bone, double calorie, double bmi);
	}

}

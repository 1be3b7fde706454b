/*
 * Decodes one fixed-layout notification from a scale and passes the readings to a listener.
 * parseData reads pairs of bytes as big-endian values in tenths and calls onData once for each
 * accepted packet. bytesToHexString is a separate formatter that parseData does not use.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

public class BTTizhongchengBluetooth extends BluetoothGattCallback {

	private Context context;
	private OnListenBTBTTizhongchengBluetooth mlister;

	public BTTizhongchengBluetooth(Context context,
			OnListenBTBTTizhongchengBluetooth listen) {
		this.context = context;
		mlister = listen;
	}

	/**
	 * Only packets whose first byte is 0x5A are decoded; other packets are ignored. A packet needs
	 * at least 20 bytes, or the indexing below throws.
	 */
	public void parseData(byte[] data) {
		if ((data[0] & 0xff) == 0x5a) {
			// Bytes 5 and 6 give a value in tenths: 0x02,0xBC gives 700, which becomes 70.0.
			double weight = (((data[5] & 0xff) * 256) + (data[6] & 0xff)) * 0.1;
			int weightStatus = (((data[7] & 0xff)));
			// A non-zero status in byte 7 scales the weight by 0.45359 before it is reported.
			if (weightStatus != 0)
				weight = weight * 0.45359;
			double fat = (((data[8] & 0xff) * 256) + (data[9] & 0xff)) * 0.1;
			double water = (((data[10] & 0xff) * 256) + (data[11] & 0xff)) * 0.1;
			double muscle = (((data[12] & 0xff) * 256) + (data[13] & 0xff))
					* 0.1;
			double bone = (((data[14] & 0xff) * 256) + (data[15] & 0xff))
					* 0.1;
			// Calorie is the raw 16-bit value and, unlike the other fields, is not scaled by 0.1.
			double calorie = (((data[16] & 0xff) * 256) + (data[17] & 0xff));
			double bmi = ((data[18] & 0xff) * 256 + (data[19] & 0xff)) * 0.1;
			mlister.onData(weight, fat, water, muscle, bone, calorie, bmi);
		}

	}

	/**
	 * Writes two uppercase hex digits per byte, padding with a leading zero: {0x0A, 0xFF} gives
	 * "0AFF".
	 */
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

	public interface OnListenBTBTTizhongchengBluetooth {
		public void onData(double weight, double fat, double water,
				double muscle, double bone, double calorie, double bmi);
	}

}

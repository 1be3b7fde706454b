/*
 * Collects ASCII text from a device across several notifications. When a record ends, it extracts
 * four labelled fields and reports them. parseData appends each chunk to str and splits the
 * finished record on double quotes. getData then cuts the number out of each part that matches a
 * label.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class KadikeiXuezhiyiBluetooth extends BluetoothGattCallback {

	/**
	 * Text accumulated across calls until a record terminator arrives; it is reset after each
	 * record.
	 */
	private String str = "";
	private Context context;
	private OnListenKadikeiXuezhiyiBluetooth mlister;
	private ArrayList<String> list = new ArrayList<String>();

	public KadikeiXuezhiyiBluetooth(Context context,
			OnListenKadikeiXuezhiyiBluetooth listen) {
		this.context = context;
		mlister = listen;
	}

	public void parseData(byte[] data) {
		String str2 = "";
		try {
			str2 = new String(data, "US-ASCII");
			str += str2;
			// A record ends when the chunk's last two bytes are 0x4E and 0x0A (ASCII 'N' and line
			// feed). The terminator must fall at the end of a single chunk to be seen.
			if (data.length >= 2 && data[data.length - 2] == 0x4e
					&& data[data.length - 1] == 0x0a) {
				list.clear();
				String[] allStrs = str.split("\"");
				for (int i = 0; i < allStrs.length; i++) {
					String string = allStrs[i];
					// Every branch adds a value the same way, so the list keeps the order in which
					// fields appear in the text, and onData takes them by position.
					if (string.contains("CHOL")) {
						list.add(getData(string));
					} else if (string.contains("HDL CHOL")) {
						list.add(getData(string));
					} else if (string.contains("TRIG")) {
						list.add(getData(string));
					} else if (string.contains("CALC LDL")) {
						list.add(getData(string));
					}
				}
				for (int i = 0; i < list.size(); i++) {
					String string = list.get(i);
					System.out.println(string);
				}
				// Four matched fields are needed; a record with fewer is not reported. The buffer
				// is cleared after every record.
				if (list.size() >= 4) {
					mlister.onData(list.get(0), list.get(1), list.get(2),
							list.get(3));
				}
				str = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the text after the first ':'; a part with no ':' makes index 1 throw. With '>' or '<',
	 * it keeps characters 4 to 8, or 4 to 7 when the text is 9 characters or shorter. Otherwise it
	 * keeps characters 2 to 5 when the text is longer than 9: "  12.3 mg/dL" gives "12.3". Shorter
	 * text gives "0.00".
	 */
	private String getData(String string) {
		String data = "";
		String data0 = string.split(":")[1];// 把：前的去掉
		if (data0.contains(">") || data0.contains("<")) {
			if (data0.length() > 9)
			{
				data = data0.substring(4, 9);
			} else {
				data = data0.substring(4, 8);
			}
		} else {
			if (data0.length() > 9)
			{
				data = data0.substring(2, 6);
			} else {
				data = "0.00";
			}
		}
		return data;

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

	public interface OnListenKadikeiXuezhiyiBluetooth {
		public void onData(String chol, String hdlChol, String trig, String ldl);
	}

}

/*
 * Rebuilds a monitor's notification stream into 185-byte frames and decodes vital signs and an ECG
 * trace from each frame. parseData appends incoming bytes to a shared buffer. checkList then
 * shifts the buffer so that a header sits at index 0. anlyData reads fields at fixed offsets from
 * that header and drops the frame. The listener receives heart rate, SpO2, pulse rate, temperature
 * and glucose as strings, plus 100 ECG samples.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FTDuocanjianhuyiBluetooth extends BluetoothGattCallback {

	private Context context;
	private OnListenFTDuocanjianhuyiBluetooth mlister;
	/**
	 * Byte buffer shared by parseData, checkList and the field readers. Every offset the readers
	 * use is counted from a header at index 0.
	 */
	private ArrayList<Byte> list = new ArrayList<Byte>();

	public FTDuocanjianhuyiBluetooth(Context context,
			OnListenFTDuocanjianhuyiBluetooth listen) {
		this.context = context;
		mlister = listen;
	}

	public void parseData(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			list.add(data[i]);
		}
		// checkList runs first, so the size test counts only bytes from the header onward. At most
		// one frame is decoded per call; any leftover bytes wait for the next parseData.
		if (checkList() && list.size() >= 185) {
			anlyData();
		}
	}

	/**
	 * Looks for an 8-byte header using the masks. Only byte 0's high nibble must be 0x40, and
	 * bytes 1, 4 and 7 must equal 0x0D, 0xB3 and 0x0D exactly; bytes 2, 3, 5 and 6 may hold any
	 * value. Bytes before a found header are dropped, so the header ends up at index 0.
	 */
	private boolean checkList() {
		if (list.size() < 8) {
			return false;
		}
		byte[] dest = { (byte) 0x40, (byte) 0x0D, (byte) 0x00, (byte) 0x00,
				(byte) 0xB3, (byte) 0x00, (byte) 0x00, (byte) 0x0D };
		byte[] mass = { (byte) 0xF0, (byte) 0xff, (byte) 0x00, (byte) 0x00,
				(byte) 0xff, (byte) 0x00, (byte) 0x00, (byte) 0xff };
		// Each start index is tried in turn. Once fewer than 8 bytes remain, no header can fit, so
		// the search returns false and leaves the buffer untrimmed.
		for (int i = 0; i < list.size(); i++) {
			if (list.size() - i < 8) {
				return false;
			}
			boolean ret = true;
			byte tmp[] = new byte[dest.length];
			for (int j = 0; j < mass.length; j++) {
				tmp[j] = (byte) (list.get(i + j) & mass[j]);
			}
			for (int j = 0; j < dest.length; j++) {
				if (dest[j] != tmp[j]) {
					ret = false;
					break;
				}
			}
			if (ret) {
				try {
					if (i != 0) {
						ArrayList<Byte> tmplist = new ArrayList<Byte>();
						for (int j = i; j < list.size(); j++) {
							tmplist.add(list.get(j));
						}
						list.clear();
						list = tmplist;
					}
					return true;
				} catch (Exception e) {
					return true;
				}
			}
		}
		return false;
	}

	private void anlyData() {
		String hr = anlyP_hrWithBuffer();
		String spo2 = anlyP_spo2WithBuffer();
		String pr = anlyP_prWithBuffer();
		String bt = anlyP_btWithBuffer();

		String bglu = anlyP_bgluWithBuffer();
		float ecgI[] = getEcgDataWithBuffer();
		mlister.onData(hr, spo2, pr, bt, bglu, ecgI);
		// Bytes beyond the 185-byte frame are kept as the start of the next frame.
		if (list.size() > 185) {
			ArrayList<Byte> tmplist = new ArrayList<Byte>();
			for (int j = 185; j < list.size(); j++) {
				tmplist.add(list.get(j));
			}
			list.clear();
			list = tmplist;
		} else {
			list.clear();
		}
	}

	private String anlyP_hrWithBuffer() {
		Byte h = list.get(10);
		Byte l = list.get(11);
		// The high byte is weighted by 16, not 256: 0x01,0x20 gives 16 + 32 = 48.
		short hr = (short) ((h & 0xff) * 16 + (l & 0xff));
		return hr + "";
	}

	private String anlyP_spo2WithBuffer() {
		Byte spo2 = list.get(12);
		// The byte is not masked, so it prints as a signed value; bytes from 0x80 upward show as
		// negative numbers.
		return spo2 + "";
	}

	private String anlyP_prWithBuffer() {
		Byte pr = list.get(13);
		return (pr & 0xff) + "";
	}

	private String anlyP_btWithBuffer() {
		Byte h = list.get(14);
		Byte l = list.get(15);
		// Two bytes in tenths: 0x01,0x6D gives 365, which becomes 36.5.
		float bt = (float) (((h & 0xff) * 256 + (l & 0xff)) / 10.00);
		return bt + "";
	}

	private String anlyP_bgluWithBuffer() {
		Byte h = list.get(17);
		Byte l = list.get(18);
		// Value in tenths, high byte first. For example, 0x00,0x87 gives 135, which becomes 13.5.
		short bglu = (short) ((h & 0xff) * 256 + (l & 0xff));
		float value = (float) (bglu / 10.00);
		return value + "";
	}

	private float[] getEcgDataWithBuffer() {
		// Samples start at index 19. Twenty-five groups of 5 bytes read up to index 143, which
		// lies inside the 185-byte frame.
		List<Byte> plist = list.subList(19, list.size() - 1);
		float[] ret = new float[100];
		for (int i = 0; i < 25; i++) {
			{
				Byte bt = plist.get(i * 5);
				short point0 = (short) (bt & 0xff);
				// Each point takes two bits of byte 0 as its high bits: point1 0xC0, point2 0x30,
				// point3 0x0C and point4 0x03. This keeps them in the 0..1023 range.
				short point1 = (short) ((plist.get(i * 5 + 1) & 0xff) + (((point0 & 0xff) & 0xc0) << 2));
				short point2 = (short) ((plist.get(i * 5 + 2) & 0xff) + (((point0 & 0xff) & 0x30) << 4));
				short point3 = (short) ((plist.get(i * 5 + 3) & 0xff) + (((point0 & 0xff) & 0x0c) << 6));
				short point4 = (short) ((plist.get(i * 5 + 4) & 0xff) + (((point0 & 0xff) & 0x03) << 8));

				// Maps the range 0..1023 to about -3..3. For example, a point of 768 gives (256 *
				// 3) / 512 = 1.5.
				ret[i * 4 + 0] = (float) ((point1 - 512) * 3 / 512.00);
				ret[i * 4 + 1] = (float) ((point2 - 512) * 3 / 512.00);
				ret[i * 4 + 2] = (float) ((point3 - 512) * 3 / 512.00);
				ret[i * 4 + 3] = (float) ((point4 - 512) * 3 / 512.00);
			}

		}
		return ret;
	}

	private String getData(String string) {

		String data0 = string.split(":")[1];// 把：前的去掉
		String data = "";

		if (data0.contains(">")) {
			if (data0.length() > 9)
			{
				data = data0.substring(4, 9);
			} else {
				data = data0.substring(4, 8);
			}
		} else {
			data = "0.00";
		}
		return data;
	}

	/**
	 * Writes two uppercase hex digits per byte, padding with a leading zero.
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

	/**
	 * Receives one decoded frame at a time; ecg always holds 100 entries.
	 */
	public interface OnListenFTDuocanjianhuyiBluetooth {
		public void onData(String hr, String spo2, String pr, String bt,
				String bgu, float ecg[]);
	}

}

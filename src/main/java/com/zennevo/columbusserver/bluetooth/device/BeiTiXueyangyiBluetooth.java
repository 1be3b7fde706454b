// Frames read as HC801BBluetooth's: continuous 5-byte frames, header 0x80 at byte 0, pulse byte 3, SpO2 byte 4.
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 贝体血氧仪：持续读取，每一帧血氧、脉率都不为0时回调（脉率在前）
 */
public class BeiTiXueyangyiBluetooth {

	private OnListenBeiTiXueyangyiBluetoothData mOnListenBluetoothData = null;

	BaseBluetooth mBaseBluetooth = null;

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		@Override
		public void receive(InputStream inputStream, OutputStream outputStream) {
			byte[] data = new byte[5];
			int length = 0;
			try {
				// Runs until the stream ends or a read fails. length counts the valid bytes at the
				// front of data, and each pass handles one full 5-byte window.
				while (true) {
					int len = inputStream.read(data, length, data.length - length);
					if (len < 0) {
						// 连接已关闭
						return;
					}
					if ((length += len) < data.length) {
						continue;
					}
					// i stops at the first 0x80 byte, or reaches 5 when there is none, in which
					// case the whole window is discarded.
					int i = 0;
					// 找帧头 0x80
					while (i < data.length && 0x80 != (data[i] & 0xff)) {
						++i;
					}
					if (i == data.length) {// 没匹配到帧头
						length = 0;
					} else if (i == 0) {
						// Both values are masked to unsigned, and a zero in either one drops the
						// frame.
						double xueyang = (data[4] & 0xff);
						double mailv = (data[3] & 0xff);
						if (0 < xueyang && 0 < mailv) {
							mOnListenBluetoothData.onData(mailv, xueyang);
						}
						length = 0;
					} else {// 帧头在中间，移到开头再读剩下的字节
						// Example: with the header at index 2, bytes 2 to 4 move to indexes 0 to 2
						// and length becomes 3, so the next read fills indexes 3 and 4.
						System.arraycopy(data, i, data, 0, data.length - i);
						length = data.length - i;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	public BeiTiXueyangyiBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenBeiTiXueyangyiBluetoothData onListenBluetoothData) {
		mOnListenBluetoothData = onListenBluetoothData;
		mBaseBluetooth = baseBluetooth;
		mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}

	public interface OnListenBeiTiXueyangyiBluetoothData {
		/**
		 * @param mailv 脉率
		 * @param xueyang 血氧
		 */
		public void onData(double mailv, double xueyang);
	}
}

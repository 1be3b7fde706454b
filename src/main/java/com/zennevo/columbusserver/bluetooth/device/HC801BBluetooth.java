/*
 * Reads a Bluetooth byte stream in five-byte frames that start with 0x80, and passes byte 4 as
 * blood oxygen and byte 3 as pulse rate to the listener. The constructor hands the callback to
 * startReceiveData. The receive loop then runs until the stream ends or a read fails, and it
 * realigns on the header whenever a frame arrives out of step.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;
import android.util.Log;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hc801b血氧仪
 * HC801BBluetooth
 */
public class HC801BBluetooth {
	
	final static String TAG = "HC801BBluetooth";
	
	public interface OnListenHC801BBluetoothData{
		/**
		 * 接收到数据的回调
		 * @param BloodOxygen 血氧
		 * @param Pulse 脉率
		 */
		public void onData(double BloodOxygen,double Pulse);
	}
	
	private OnListenHC801BBluetoothData mOnListenHC801BBluetoothData = null;
	
	public HC801BBluetooth(Context context,BaseBluetooth mBaseBluetooth, OnListenHC801BBluetoothData mOnListenBobocloudBluetoothData){
		this.mOnListenHC801BBluetoothData = mOnListenBobocloudBluetoothData;
		this.mBaseBluetooth = mBaseBluetooth;
		// Field initializers run before this body, so the callback is already built here even
		// though it is declared further down.
		this.mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}
	
	
	BaseBluetooth mBaseBluetooth = null;
	
	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack(){

		@Override
		public void receive(InputStream inputStream, OutputStream outputStream) {
			Log.e(TAG, "process");
				byte[] data = new byte[5];
				int length = 0;
				try {
					while (true) {
						int len = inputStream.read(data, length,data.length - length);
						if (len < 0) {
							// 连接已关闭
							return;
						}
						// A short read only advances length, and reading continues until all five
						// slots are filled.
						if ((length += len) < data.length) {
							continue;
						}
						int i = 0;
						while (i < data.length && 0x80 != (data[i] & 0xff)) {
							++i;
						}

						if (i == data.length) {// 没匹配到帧头
							length = 0;
						} else if (i == 0) {// 从头开始匹配正确
							// Bytes are read unsigned, so 0xff gives 255 and not -1.
							double BloodOxygen = (data[4] & 0xff);
							double pulseRate = (data[3] & 0xff);
							// A frame with a zero in either value is dropped without a callback.
							if (0 < BloodOxygen && 0 < pulseRate) {
								mOnListenHC801BBluetoothData.onData(BloodOxygen, pulseRate);
							}
							length = 0;
						} else {// 中间匹配正确
							// If the header sits at i = 2, bytes 2 to 4 move to the front and
							// length becomes 3, so the next read fetches only the two missing
							// bytes.
							Log.e(TAG, "arraycopy");
							System.arraycopy(data, i, data, 0, data.length - i);
							length = data.length - i;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			

		}
	};
	
}

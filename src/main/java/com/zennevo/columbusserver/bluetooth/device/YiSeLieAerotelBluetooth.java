/*
 * Collects one ECG recording from a Bluetooth socket entirely inside the constructor and hands the
 * compacted bytes to the listener. It reads 60 bytes, sends 0x02, and reads a 14745-byte block. It
 * then lets parseData compact and deliver that block, and finally sends 0x03.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 心电（ECG）数据接收
 */
public class YiSeLieAerotelBluetooth {
	
	public interface OnListenAerotelBluetoothData{
		public void onData(byte [] buffer);
	}
	
	private OnListenAerotelBluetoothData mOnListenBluetoothData = null;
	
	private Context context;
	
	public YiSeLieAerotelBluetooth(Context context,BluetoothSocket mBaseBluetooth, OnListenAerotelBluetoothData mOnListenBobocloudBluetoothData){
		this.mOnListenBluetoothData = mOnListenBobocloudBluetoothData;
		this.context = context;
		this.mBaseBluetooth = mBaseBluetooth;
		
		try {
			InputStream inputStream = mBaseBluetooth.getInputStream();
			OutputStream outputStream = mBaseBluetooth.getOutputStream();
			try {
				int nLen = 0;
				byte [] buffer = new byte[60];
				// These 60 bytes are read and then dropped. If they do not all arrive, the
				// constructor returns before anything is sent.
				boolean flag = receiveData(inputStream, buffer, nLen, buffer.length);
				if(!flag)return;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			byte [] sreachDeviceBuffer = new byte[1];
			sreachDeviceBuffer[0] = 2;
			System.out.println("send<STX-0x02>");
			try {                                                                              
				outputStream.write(sreachDeviceBuffer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			
			System.out.println("read<ECG-dataStart>");
			try {
				byte [] newdata = new byte[14745];
				// If this read comes up short, the listener is never called, but 0x03 is still
				// sent.
				boolean flag = receiveData(inputStream, newdata, 0, newdata.length);
				// parseData runs only when the full 14745 bytes arrived.
				if (flag) {
					parseData(newdata);
				} else {
					System.out.println();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			outputStream = mBaseBluetooth.getOutputStream();
			byte [] sendbuff = new byte[1];
			sendbuff[0] = 3;
			System.out.println("send<STX-0x03>");
			try {                                                                              
				outputStream.write(sendbuff);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Each 67-byte block keeps its first 64 bytes, so 220 blocks covering 14740 bytes leave 14080
	 * bytes at the start; for example, bytes 67 to 130 move to 64 to 127. Copying in place works
	 * because every later source index is above each target already written. Bytes after 14080
	 * keep their old contents, and the listener receives the whole array.
	 */
	private void parseData(byte[] newdata) {
		// 每 67 字节取前 64 字节，压缩到缓冲区前部
		for(int m=0;m<220;m++){
			for(int n=0;n<64;n++){
				newdata[64*m+n]=newdata[67*m+n];
				}
			}
		
		mOnListenBluetoothData.onData(newdata);
		 
		
	}

	BluetoothSocket mBaseBluetooth = null;
	
	//字节数组转换成十六进制字符串
	public static final String bytesToHexString(byte[] bArray) {        
        StringBuffer sb = new StringBuffer(bArray.length);              
        for (int i = 0; i < bArray.length; i++) {
            String sTemp = Integer.toHexString(0xFF & bArray[i]);       
            sTemp = "0x"+sTemp+",";
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());                             
        }
        return sb.toString();
    }
	
	
	/**
	 * 读取指定长度的数据，读满返回 true
	 */
	private boolean receiveData(InputStream inputStream, byte[] buff, int off,
			int len) {
		// Returns true only when len bytes have been read from off onward, and a len of zero or
		// less returns true at once. It returns false on end of stream, on an IOException, or when
		// off is negative or len exceeds the buffer.
		int totalLength = 0;
		try {
			while (true) {
				if (len <= 0 || off < 0 || len > buff.length) {
					System.out.println();
					break;
				}
				int l = inputStream.read(buff, off, len);
				totalLength += l;
				if (l < 0) {
					System.out.println();
					break;
				}

				off += l;
				len -= l;
				
				if (len <= 0){
					System.out.println();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (len <= 0) {
			System.out.println(totalLength);
			return true;
		} else {
			System.out.println(totalLength);
			return false;
		}
	}
}

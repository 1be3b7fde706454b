/*
 * Runs one request-and-reply exchange with a urine analyser and turns the result into eleven named
 * values for the listener. The receive callback sends a command and checks the 8-byte answer. It
 * then sends a second command and reads a 38-byte record. When byte 7 of that record is 0x0c, it
 * decodes the record with parseData and sends a 10-byte reply. Each outgoing command ends with an
 * XOR checksum from setXOR, and receiveData blocks until a buffer is full.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 尿液分析仪
 */
public class U102Bluetooth {
	final String TAG = "U102Bluetooth";

	public interface OnListenU102BluetoothData {
		/**
		 * 接收到数据的回调
		 * 
		 * @param data
		 *            检测结果，键为 sg、ph、pro、glu、ket、ubg、leu、bld、bil、nit、vc
		 */
		public void onData(HashMap<String, Float> data);
	}

	private OnListenU102BluetoothData mOnListenU102BBluetoothData = null;
	private BaseBluetooth mBaseBluetooth = null;

	/**
	 * 构造函数
	 */
	public U102Bluetooth(Context context, BaseBluetooth mBaseBluetooth, OnListenU102BluetoothData mOnListenBobocloudBluetoothData) {
		this.mOnListenU102BBluetoothData = mOnListenBobocloudBluetoothData;
		this.mBaseBluetooth = mBaseBluetooth;
		this.mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
	}

	BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {

		@Override
		public void receive(InputStream inputStream, OutputStream outputStream) {
			byte[] dataBuffer = new byte[8];
			dataBuffer[0] = (byte) 0x4f;
			dataBuffer[1] = (byte) 0xff;
			dataBuffer[2] = (byte) 0xff;
			dataBuffer[3] = (byte) 0xff;
			dataBuffer[4] = (byte) 0x02;
			dataBuffer[5] = (byte) 0xff;
			dataBuffer[6] = (byte) 0xff;
			// The checksum covers every byte before the last one, so it must be set after the
			// other bytes.
			setXOR(dataBuffer, dataBuffer.length - 1);

			try {
				outputStream.write(dataBuffer);
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}

			int length = dataBuffer.length;
			dataBuffer = new byte[length];
			// A failed write or read simply ends receive, with no retry.
			boolean flag = receiveData(inputStream, dataBuffer, 0, dataBuffer.length);
			// The exchange carries on only if the full reply arrived and either its first byte is
			// 0x5f or its second is 0x07.
			if (!flag || (0x5f != dataBuffer[0] && 0x07 != dataBuffer[1]))
				return;

			dataBuffer = new byte[9];
			dataBuffer[0] = (byte) 0x5f;
			dataBuffer[1] = (byte) 0xff;
			dataBuffer[2] = (byte) 0xff;
			dataBuffer[3] = (byte) 0xff;
			dataBuffer[4] = (byte) 0x03;
			dataBuffer[5] = (byte) 0xff;
			dataBuffer[6] = (byte) 0xff;
			dataBuffer[7] = (byte) 0xfe;
			setXOR(dataBuffer, dataBuffer.length - 1);

			try {
				outputStream.write(dataBuffer);
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}

			dataBuffer = new byte[38];
			flag = receiveData(inputStream, dataBuffer, 0, dataBuffer.length);
			if (!flag)return;

			// Builds a hex listing of the whole record, such as ",0x5f,0x0c".
			String msg = "";
			for (int i = 0; i < dataBuffer.length; i++) {
				msg = msg + String.format(",0x%02x", dataBuffer[i]);
			}

			// Only a record with 0x0c at index 7 is decoded and answered, and bytes 2, 3 and 5 of
			// the reply stay zero.
			if (0x0c == dataBuffer[7]) {

				parseData(dataBuffer, dataBuffer.length);

				dataBuffer = new byte[10];
				dataBuffer[0] = (byte) 0x5f;
				dataBuffer[1] = (byte) 0x0c;
				dataBuffer[4] = (byte) 0x04;
				dataBuffer[6] = (byte) 0x01;
				dataBuffer[7] = (byte) 0xff;
				setXOR(dataBuffer, dataBuffer.length - 1);
				try {
					outputStream.write(dataBuffer);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}

		}

	};


	private void parseData(byte[] data, int length) {

		// Eleven two-byte fields start at index 15 and step by 2, so the last field reads bytes 35
		// and 36 of the 38-byte record.
		int dataIndex = 15;

		float fSg = getInt(data, dataIndex);

		dataIndex += 2;
		float fPh = getInt2(data, dataIndex);

		dataIndex += 2;
		float fPro = getPro(data, dataIndex);

		dataIndex += 2;
		float fGlu = getGlu(data, dataIndex);

		dataIndex += 2;
		float fket = getKet(data, dataIndex);

		dataIndex += 2;
		float fBil = getBil(data, dataIndex);

		dataIndex += 2;
		float fUbg = getUbg(data, dataIndex);

		dataIndex += 2;
		// The nit field is decoded with the getBil mapping.
		float fNit = getBil(data, dataIndex);

		dataIndex += 2;
		float fLeu = getLeu(data, dataIndex);

		dataIndex += 2;
		float fBld = getBld(data, dataIndex);

		dataIndex += 2;
		float fVc = getVC(data, dataIndex);

		HashMap<String, Float> dataMap = new HashMap<>();
		dataMap.put("sg", fSg);
		dataMap.put("ph", fPh);
		dataMap.put("pro", fPro);
		dataMap.put("glu", fGlu);
		dataMap.put("ket", fket);
		dataMap.put("ubg", fUbg);
		dataMap.put("leu", fLeu);
		dataMap.put("bld", fBld);
		dataMap.put("bil", fBil);
		dataMap.put("nit", fNit);
		dataMap.put("vc", fVc);
		if (mOnListenU102BBluetoothData != null)
			mOnListenU102BBluetoothData.onData(dataMap);
		
	}

	/**
	 * Joins the first byte's number with '-' or '+' depending on the second byte, so 2 followed by
	 * '+' gives "2+". The four combinations of 0 or 1 with a sign are then replaced with fixed
	 * labels.
	 */
	private String getString(byte[] data, int i) {
		String s = "";
		if (data[i + 1] == '-') {
			s = data[i] + "-";
		} else {
			s = data[i] + "+";
		}

		if ("1-".equals(s)) {
			s = "阴性";
		} else if ("1+".equals(s)) {
			s = "阳性";
		} else if ("0+".equals(s)) {
			s = "弱阳";
		} else if ("0-".equals(s)) {
			s = "若阴";
		}

		return s;

	}

	/**
	 * A '-' second byte gives 0. Otherwise a first byte of 0 to 4 maps to 1 to 5, and any other
	 * value stays 0. getGlu and getKet use the same mapping.
	 */
	private float getPro(byte[] data, int i) {
		float f = 0;
		int a = data[i];
		if (data[i + 1] != '-') {
			if (a == 0) {
				f = 1f;
			} else if (a == 1) {
				f = 2f;
			} else if (a == 2) {
				f = 3f;
			} else if (a == 3) {
				f = 4f;
			} else if (a == 4) {
				f = 5f;
			}
		}

		return f;
	}

	private float getGlu(byte[] data, int i) {

		float f = 0;
		int a = data[i];
		if (data[i + 1] != '-') {
			if (a == 0) {
				f = 1f;
			} else if (a == 1) {
				f = 2f;
			} else if (a == 2) {
				f = 3f;
			} else if (a == 3) {
				f = 4f;
			} else if (a == 4) {
				f = 5f;
			}
		}

		return f;
	}

	private float getKet(byte[] data, int i) {
		float f = 0;
		int a = data[i];
		if (data[i + 1] != '-') {
			if (a == 0) {
				f = 1f;
			} else if (a == 1) {
				f = 2f;
			} else if (a == 2) {
				f = 3f;
			} else if (a == 3) {
				f = 4f;
			} else if (a == 4) {
				f = 5f;
			}
		}

		return f;
	}

	/**
	 * A '-' or a first byte of 0 gives 0, and values 1 to 3 map to themselves.
	 */
	private float getUbg(byte[] data, int i) {
		float f = 0;
		int a = data[i];
		if (data[i + 1] != '-' && a != 0) {
			if (a == 1) {
				f = 1f;
			} else if (a == 2) {
				f = 2f;
			} else if (a == 3) {
				f = 3f;
			}

		}

		return f;
	}

	/**
	 * Here the default is 4. A '-' gives 0, a first byte of 0 to 2 maps to 1 to 3, and any other
	 * value gives 4. getBld and getVC match this mapping.
	 */
	private float getLeu(byte[] data, int i) {
		float f = 4;
		int a = data[i];
		if (data[i + 1] == '-') {
			f = 0f;
		} else {
			if (a == 0) {
				f = 1f;
			} else if (a == 1) {
				f = 2f;
			} else if (a == 2) {
				f = 3f;
			}
		}

		return f;
	}

	private float getBld(byte[] data, int i) {
		float f = 4;
		int a = data[i];
		if (data[i + 1] == '-') {
			f = 0f;
		} else {
			if (a == 0) {
				f = 1f;
			} else if (a == 1) {
				f = 2f;
			} else if (a == 2) {
				f = 3f;
			}
		}

		return f;
	}

	private float getVC(byte[] data, int i) {
		float f = 4;
		int a = data[i];
		if (data[i + 1] == '-') {
			f = 0f;
		} else {
			if (a == 0) {
				f = 1f;
			} else if (a == 1) {
				f = 2f;
			} else if (a == 2) {
				f = 3f;
			}
		}

		return f;
	}

	/**
	 * A first byte of 1 to 3 maps to itself, and '-' or any other value gives 0.
	 */
	private float getBil(byte[] data, int i) {
		float f = 0;
		int a = data[i];
		if (data[i + 1] != '-') {
			if (a == 1) {
				f = 1;
			} else if (a == 2) {
				f = 2;
			} else if (a == 3) {
				f = 3;
			}
		}

		return f;
	}

	/**
	 * Bytes 10 and 20 give 10 × 0.1 + 20 × 0.001 = 1.02.
	 */
	private float getInt(byte[] data, int i) {
		int low = (data[i + 1] & 0xff);
		int hight = (data[i] & 0xff);
		return hight * 0.1f + low * 0.001f;
	}

	/**
	 * Bytes 6 and 5 give 6 + 5 × 0.1 = 6.5.
	 */
	private float getInt2(byte[] data, int i) {
		float low = (data[i + 1] & 0xff);
		float hight = (data[i] & 0xff);
		return hight + low * 0.1f;
	}

	private void setXOR(byte[] data, int i) {
		if (data == null || 0 == data.length) {
			data[i] = (byte) 0x00;
		}
		byte xor = 0;
		// For example, bytes 0x01, 0x02 and 0x04 before index i give a checksum of 0x07.
		for (int k = 0; k < i; ++k) {
			xor ^= data[k];
		}
		data[i] = xor;
	}

	private boolean receiveData(InputStream inputStream, byte[] buff, int off, int len) {
		try {
			// Reads until len bytes have arrived from off onward. It returns false when the stream
			// ends or a read throws IOException, and true once the region is full.
			while (len > 0 && off >= 0 && len <= buff.length) {
				int l = inputStream.read(buff, off, len);
				if (l < 0) {
					return false;
				}
				off += l;
				len -= l;
				if (len <= 0){
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return len <= 0;
	}

}

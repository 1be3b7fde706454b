/*
 * Reads one blood-glucose reading per receive call and reports it to the listener. The constructor
 * registers the callback with BaseBluetooth. The callback blocks until exactly 12 bytes arrive,
 * takes a big-endian 16-bit value from bytes 7 and 8, divides it by 18 and returns after one
 * onData call.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;
import android.util.Log;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HC601BBluetooth {
    final String TAG = "HC601BBluetooth";
    private OnListenHC601BBluetoothData mOnListenHC601BBluetoothData = null;
    private BaseBluetooth mBaseBluetooth = null;
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
        @Override
        public void receive(InputStream is, OutputStream os) {
            Log.e(TAG, "process");
            byte[] readBuffer = new byte[12];
            int nReadlen = 0;
            int nLen = 0;
            try {
                do {
                    nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
                    if (nReadlen < 0) {
                        // 连接已关闭
                        return;
                    }
                    nLen += nReadlen;
                } while (nLen < readBuffer.length);

                // Big-endian, high byte first. For example, 0x00 0x5A gives 90, and 90 / 18 = 5.0.
                int bloodsugar = (readBuffer[7] & 0xff) << 8;
                float flm = (bloodsugar + (readBuffer[8] & 0xff)) / 18.0f;
                // 有数据，开始解释
                mOnListenHC601BBluetoothData.onData(flm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    };

    public HC601BBluetooth(Context context, BaseBluetooth bluetooth, OnListenHC601BBluetoothData data) {
        mOnListenHC601BBluetoothData = data;
        mBaseBluetooth = bluetooth;
        // mBluetoothDataCallBack is set by its field initializer before this body runs, so it is
        // non-null when registered.
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }

    public interface OnListenHC601BBluetoothData {

        void onData(float bloodSugar);
    }
}

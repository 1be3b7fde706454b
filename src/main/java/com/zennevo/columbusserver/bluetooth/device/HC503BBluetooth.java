/*
 * Reads one blood-pressure reading per receive call and passes systolic, diastolic and pulse to
 * the listener. The constructor registers the callback with BaseBluetooth. The callback blocks
 * until at least 32 bytes have arrived, decodes three two-digit ASCII hex values, reports them
 * once and returns.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;
import android.util.Log;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HC503BBluetooth {
    static final String TAG = "HC502BBluetooth";

    private OnListenHC502BBluetoothData mOnListenHC502BBluetoothData = null;
    private BaseBluetooth mBaseBluetooth = null;
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
        @Override
        public void receive(InputStream is, OutputStream os) {
            Log.e(TAG, "process");
            final int PACKAGE_LEN = 32;
            byte[] readBuffer = new byte[100];
            int nReadlen = 0;
            int nLen = 0;
            try {
                do {
                    // Reads can overshoot 32 bytes, up to the 100-byte buffer. Anything past byte
                    // 11 is never decoded and is dropped when the method returns.
                    nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
                    if (nReadlen < 0) {
                        // 连接已关闭
                        return;
                    }
                    nLen += nReadlen;
                } while (nLen < PACKAGE_LEN);

                // Each value is two ASCII hex digits, high digit first. For example, '7' '8' gives
                // 0x78 = 120, '7' 'D' gives 125 through the letter branch, and 'A' '0' gives 160.
                double nsystolicPressure = (readBuffer[7] - 0x30 + (readBuffer[6] - (readBuffer[6] > 0x40 ? 0x37 : 0x30)) * 16);
                // The letter offset 0x37 is applied only when the low digit is above 0x40, so only
                // uppercase A to F decode as letters.
                if (readBuffer[7] > 0x40) {
                    nsystolicPressure = (readBuffer[7] - 0x37 + (readBuffer[6] - (readBuffer[6] > 0x40 ? 0x37 : 0x30)) * 16);
                }

                double diastolicPressure = (readBuffer[9] - 0x30 + (readBuffer[8] - (readBuffer[8] > 0x40 ? 0x37 : 0x30)) * 16);
                if (readBuffer[9] > 0x40) {
                    diastolicPressure = (readBuffer[9] - 0x37 + (readBuffer[8] - (readBuffer[8] > 0x40 ? 0x37 : 0x30)) * 16);
                }

                double pulse = (readBuffer[11] - 0x30 + (readBuffer[10] - (readBuffer[10] > 0x40 ? 0x37 : 0x30)) * 16);
                if (readBuffer[11] > 0x40) {
                    pulse = (readBuffer[11] - 0x37 + (readBuffer[10] - (readBuffer[10] > 0x40 ? 0x37 : 0x30)) * 16);
                }

                // 有数据，开始解释
                mOnListenHC502BBluetoothData.onData(nsystolicPressure, diastolicPressure, pulse);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private void sleep(int i) {
    }

    public HC503BBluetooth(Context context, BaseBluetooth bluetooth, OnListenHC502BBluetoothData data) {
        mOnListenHC502BBluetoothData = data;
        mBaseBluetooth = bluetooth;
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }

    public interface OnListenHC502BBluetoothData {

        void onData(double systolicPressure, double diastolicPressure, double pulse);
    }
}

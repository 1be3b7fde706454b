// Frame read as HC601BBluetooth's: 12 bytes, bytes 7-8 a big-endian mg/dL value, reported in mmol/L (÷ 18).
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 贝体血糖仪：读一包血糖数据，换算成 mmol/L 后回调
 */
public class BeiTiXuetangyiBluetooth {
    private OnListenBeiTiXuetangyiBluetoothData mOnListenBluetoothData = null;
    private BaseBluetooth mBaseBluetooth = null;
    /**
     * Passed to BaseBluetooth.startReceiveData by the constructor. Each call reads one packet and
     * reports one value.
     */
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
        @Override
        public void receive(InputStream is, OutputStream os) {
            byte[] readBuffer = new byte[12];
            int nLen = 0;
            try {
                // Loops because read can return only part of the packet, filling the remaining
                // tail each time.
                while (nLen < readBuffer.length) {
                    int nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
                    if (nReadlen < 0) {
                        // 连接已关闭
                        return;
                    }
                    nLen += nReadlen;
                }
                // Example: bytes 7 and 8 holding 0x00 and 0x6C give 108, and 108 / 18.0 reports
                // 6.0. Dividing by a double keeps the fraction.
                int bloodsugar = ((readBuffer[7] & 0xff) << 8) + (readBuffer[8] & 0xff);
                mOnListenBluetoothData.onData(bloodsugar / 18.0);
            } catch (IOException e) {
                // On a read error the partial packet is dropped and the listener is not called.
                e.printStackTrace();
            }
        }
    };

    public BeiTiXuetangyiBluetooth(Context context, BaseBluetooth bluetooth, OnListenBeiTiXuetangyiBluetoothData data) {
        mOnListenBluetoothData = data;
        mBaseBluetooth = bluetooth;
        // The listener is assigned first, so it exists before any data arrives.
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }

    public interface OnListenBeiTiXuetangyiBluetoothData {
        void onData(double xuetang);
    }
}

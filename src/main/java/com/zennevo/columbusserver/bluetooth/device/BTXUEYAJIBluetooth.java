// Frame read as FTP202Bluetooth's reading frame: 29 bytes, systolic byte 16, diastolic byte 17, pulse byte 19.
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BT-xueyj 血压计：读一帧测量结果，收缩压、舒张压、心率都不为0时回调
 */
public class BTXUEYAJIBluetooth
{
    private OnListenBTXUEYAJIBluetooth mOnListenBluetoothData = null;

    BaseBluetooth mBaseBluetooth = null;

    /**
     * Registered with BaseBluetooth in the constructor and given the connection's streams. Each
     * call reads one frame, reports it and returns, and it never writes to the output stream.
     */
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack()
    {

        @Override
        public void receive(InputStream is, OutputStream os)
        {
            byte[] headBuffer = new byte[29];
            int len = 0;
            try
            {
                // A single read may return fewer bytes than requested, so it keeps reading into
                // the unfilled tail until the frame is complete.
                while (len < headBuffer.length)
                {
                    int ret = is.read(headBuffer, len, headBuffer.length - len);
                    if (ret < 0)
                    {
                        // 连接已关闭
                        return;
                    }
                    len += ret;
                }
            } catch (IOException e)
            {
                // A read error drops the partial frame and makes no callback.
                e.printStackTrace();
                return;
            }
            // Masking with 0xff reads each byte as unsigned, so 0xB4 gives 180 instead of -76.
            double hy = (0xff & headBuffer[16]);
            double dy = (0xff & headBuffer[17]);
            double xinlv = (0xff & headBuffer[19]);
            if (hy != 0.0 && dy != 0.0 && xinlv != 0.0)
            {
                mOnListenBluetoothData.onData(hy, dy, xinlv);
            }
        }
    };

    public BTXUEYAJIBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenBTXUEYAJIBluetooth onListenBluetoothData)
    {
        mOnListenBluetoothData = onListenBluetoothData;
        mBaseBluetooth = baseBluetooth;
        // The listener is stored before this registration, so it is already set when any data
        // reaches the callback.
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }

    public interface OnListenBTXUEYAJIBluetooth
    {
        public void onData(double hy, double dy, double xinlv);
    }
}

/*
 * Takes one blood-pressure reading from an FTP202 device over streams that BaseBluetooth passes to
 * the registered callback. The callback writes an eight-byte search frame, expects an eight-byte
 * connect message, and answers with a nine-byte frame. It then reads up to 29 bytes and hands them
 * to parseData. parseData reports bytes 16, 17 and 19, or shows a Toast if any of them is zero.
 * Outgoing frames end with an XOR checksum.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;
import android.widget.Toast;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTP202Bluetooth
{

    private OnListenFTP202BluetoothData mOnListenBluetoothData = null;

    BaseBluetooth mBaseBluetooth = null;

    private Context context;
    /**
     * Runs once per call from BaseBluetooth and returns after a single reading, with no loop.
     */
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack()
    {

        @Override
        public void receive(InputStream is, OutputStream os)
        {
            byte[] sreachDeviceBuffer = new byte[8];
            sreachDeviceBuffer[0] = (byte)0x4F;
            sreachDeviceBuffer[1] = (byte)0xff;
            sreachDeviceBuffer[2] = (byte)0xff;
            sreachDeviceBuffer[3] = (byte)0xff;
            sreachDeviceBuffer[4] = (byte)0x02;
            sreachDeviceBuffer[5] = (byte)0xff;
            sreachDeviceBuffer[6] = (byte)0xff;

            setXOR(sreachDeviceBuffer, sreachDeviceBuffer.length - 1);
            try
            {
                os.write(sreachDeviceBuffer);
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            byte[] connectMessage = new byte[8];
            int ret = receiveData(is, connectMessage, 0, connectMessage.length);
            // ret counts the bytes read, so any positive value passes. The callback then needs
            // byte 0 to be 0x5f or byte 1 to be 0x03.
            if (!(ret > 0) || !(0x5f == connectMessage[0] || 0x03 == connectMessage[1]))
            {
                return;
            }
            byte[] message = new byte[9];
            message[0] = 0x5f;
            message[1] = 0x03;
            message[4] = 0x03;
            message[6] = 1;
            message[7] = (byte)0xfe;
            setXOR(message, message.length - 1);
            try
            {
                os.write(message);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                byte[] headBuffer = new byte[29];
                // The buffer starts as zeros, so a reply under 20 bytes leaves byte 19 at zero and
                // sends parseData to the Toast branch. Exceptions from parseData are caught here.
                int leng = receiveData(is, headBuffer, 0, headBuffer.length);
                if (leng > 0)
                {
                    parseData(headBuffer, leng);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public FTP202Bluetooth(Context context, BaseBluetooth baseBluetooth, OnListenFTP202BluetoothData onListenBluetoothData)
    {
        mOnListenBluetoothData = onListenBluetoothData;
        this.context = context;
        mBaseBluetooth = baseBluetooth;
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);

    }

    /**
     * Each value is an unsigned byte widened to double; for example, bytes 120, 80 and 72 report
     * 120.0, 80.0 and 72.0.
     */
    private void parseData(byte[] headBuffer, int length)
    {
        double high_pressure = (0xff & headBuffer[16]);
        double low_pressure = (0xff & headBuffer[17]);
        double pulse_rate = (0xff & headBuffer[19]);

        if (high_pressure != 0.0 && low_pressure != 0.0 && pulse_rate != 0.0)
        {
            mOnListenBluetoothData.onData(high_pressure, low_pressure, pulse_rate);
        }
        else
        {
            // Uses the Context stored by the constructor to show the message.
            Toast.makeText(context, "设备版本过旧，请更换最新血压计", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the XOR of bytes 0 to length-1 at index length. Callers pass length-1, so the
     * checksum is the final byte.
     */
    private void setXOR(byte[] data, int length)
    {
        if (data == null || data.length == 0)
        {
            data[length] = 0;
            return;
        }

        byte xor = 0;
        for (int i = 0; i < length; i++)
        {
            xor ^= data[i];
        }

        data[length] = xor;
    }

    /**
     * Returns the number of bytes read instead of a boolean, and -1 for bad arguments or when
     * nothing was read. It keeps reading while each read returns a positive count and the total is
     * still below len. An IOException stops it with the count gathered so far.
     */
    private int receiveData(InputStream is, byte[] buffer, int offset, int len)
    {
        if ((len <= 0) || (offset < 0) || (len > buffer.length))
        {
            return -1;
        }
        int readlen = 0;
        do
        {
            int leng = 0;
            try
            {
                // Asks only for the bytes still missing, len - readlen, at the advancing offset.
                leng = is.read(buffer, offset, len - readlen);
                readlen += leng;
                if ((leng > 0) && (readlen < len))
                {
                    offset += leng;
                    continue;
                }

            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
            break;
        } while (true);

        if (readlen <= 0)
            readlen = -1;

        return readlen;
    }

    public interface OnListenFTP202BluetoothData
    {
        public void onData(double high_pressure, double low_pressure, double pulse_rate);
    }
}

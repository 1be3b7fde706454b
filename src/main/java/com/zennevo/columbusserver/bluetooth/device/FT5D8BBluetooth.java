/*
 * Reads one temperature value from an FT5D8B device over streams that BaseBluetooth passes to the
 * registered callback. The callback writes an empty frame, waits for an eight-byte connect
 * message, replies with a nine-byte checksummed frame, and then reads a 27-byte record. Byte 10 of
 * the record, scaled by 0.1, goes to the listener. A failed read or a check that does not match
 * returns without reporting anything.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FT5D8BBluetooth
{
    private OnListenFT5D8BBluetoothData mOnListenBluetoothData = null;
    
    BaseBluetooth mBaseBluetooth = null;
    
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack  = new BaseBluetooth.BluetoothDataCallBack()
    {

        @Override
        public void receive(InputStream is, OutputStream os)
        {
            try
            {
                os.write(new byte[] {});
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            byte[] connectMessage = new byte[8];
            boolean ret = receiveData(is, connectMessage, 0, connectMessage.length);
            // The callback continues when byte 0 is 0x5f or byte 1 is 0x06. A short read stops it.
            if (!ret || !(0x5f == connectMessage[0] || 0x06 == connectMessage[1]))
            {
                return;
            }
            
            byte[] message = new byte[9];
            message[0] = 0x4F;
            message[1] = 0x06;
            
            message[4] = 0x03;
            message[7] = (byte)0xfe;
            
            setXOR(message, message.length - 1);
            try
            {
                os.write(message);
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] headBuffer = new byte[27];
            ret = receiveData(is, headBuffer, 0, headBuffer.length);
            // The record is used only when it is complete and its byte 7 is 0x06.
            if (!ret || 0x06 != headBuffer[7])
            {
                return;
            }
            
            parseData(headBuffer);
        }
    };
    
    public FT5D8BBluetooth(Context context, BaseBluetooth baseBluetooth, OnListenFT5D8BBluetoothData onListenBluetoothData)
    {
        mOnListenBluetoothData = onListenBluetoothData;
        mBaseBluetooth = baseBluetooth;
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }
    
    /**
     * The temperature is the unsigned byte times 0.1, so 200 gives 20.0 and the largest value,
     * 255, gives 25.5.
     */
    private void parseData(byte[] headBuffer)
    {
        int temperature = 0xff & headBuffer[10];
        double temperaturef = 0.1 * temperature;

        mOnListenBluetoothData.onData(temperaturef);
    }
    
    /**
     * Stores the XOR of bytes 0 to length-1 at index length. Callers pass length-1, so the
     * checksum is the final byte.
     */
    private void setXOR(byte[] data, int length)
    {
        if(data == null || data.length == 0)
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
     * Fills len bytes from offset, returning true when complete and false on a short read, bad
     * arguments or a swallowed IOException. Each read length is printed to standard output.
     */
    private boolean receiveData(InputStream is, byte[] buffer, int offset, int len)
    {
        if((len <= 0) || (offset < 0) || (len > buffer.length))
        {
            return len <= 0;
        }
        try
        {
            do
            {
                int readlen = is.read(buffer, offset, len);
                
                System.out.println(readlen+"fffffffffffffffffffffff"+len);
                if (readlen < 0) {
                    break;
                }
                
                offset += readlen;
                len -= readlen;
            } while (len > 0);
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }

        if (len > 0)
        	return false;
        else
        	return true;
    }
    
    public interface OnListenFT5D8BBluetoothData
    {
        public void onData(double temperature);
    }
}

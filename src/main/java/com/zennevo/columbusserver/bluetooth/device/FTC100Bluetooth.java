/*
 * Gathers blood-oxygen and pulse values from an FTC100 device over streams that BaseBluetooth
 * passes to the registered callback. After an eight-byte connect message, the callback loops: it
 * sends a 12-byte query and reads a 14-byte reply whose bytes 11 and 12 give a count. It then
 * sends a 14-byte request and reads frames, each a five-byte header followed by a body of header
 * byte 4 plus one bytes. parseData averages each body's eight-byte records and reports the result.
 * A failed read or an IOException from a write inside the loop ends the session.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTC100Bluetooth
{
    
    private OnListenFT100BBluetoothData mOnListenBluetoothData = null;
    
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
            // The callback continues when byte 0 is 0x5f or byte 1 is 0x07.
            if (!ret || !(0x5f == connectMessage[0] || 0x07 == connectMessage[1]))
            {
                return;
            }
            // The array is empty, so setXOR returns at once and the write sends zero bytes.
            if(true)
            {
                byte[] message = new byte[0];
                setXOR(message, message.length - 1);
                try
                {
                    os.write(message);
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            try
            {
                do
                {
                    byte[] message = new byte[12];
                    message[0] = 0x4F;
                    message[1] = 0x07;
                    
                    message[2] = (byte)0xff;
                    message[3] = (byte)0xff;
                    message[4] = 0x06;
                    message[5] = (byte)0xff;
                    message[6] = (byte)0xff;
                    
                    message[8] = 0x07;
                    message[9] = 0x01;
                    message[10] = 0x03;
                    
                    setXOR(message, message.length - 1);
                    os.write(message);
                    
                    byte[] headBuffer = new byte[14];
                    ret = receiveData(is, headBuffer, 0, headBuffer.length);
                    if (!ret)
                    {
                        break;
                    }
                    
                    // The count is big-endian across reply bytes 11 and 12; for example, 0x00 and
                    // 0x03 give 3.
                    int nBagCount = (0xff00 & (headBuffer[11] << 8)) | (0xff & headBuffer[12]);
                    
                    message = new byte[14];
                    message[0] = 0x4F;
                    message[1] = 0x07;
                    message[2] = (byte)0xff;
                    message[3] = (byte)0xff;
                    message[4] = 0x08;
                    message[5] = (byte)0xff;
                    message[6] = (byte)0xff;
                    
                    message[8] = 0x07;
                    message[9] = 0x01;
                    message[10] = 0x03;
                    message[11] = (byte)0xff;
                    message[12] = (byte)0xfa;
                    
                    setXOR(message, message.length - 1);
                    os.write(message);
                    
                    // nBagCount is not changed inside this loop. It exits only when a failed read
                    // ends the callback, or when a body of four bytes or fewer breaks back to the
                    // outer loop, which sends the query again.
                    while(nBagCount > 0)
                    {
                        byte[] headBuffer1 = new byte[5];
                        ret = receiveData(is, headBuffer1, 0, headBuffer1.length);
                        if (!ret)
                        {
                            return;
                        }
                        
                        int len = headBuffer1[4] & 0xff;
                        len += 1;
                        byte[] headBuffer2 = new byte[len];
                        ret = receiveData(is, headBuffer2, 0, headBuffer2.length);
                        if (!ret)
                        {
                            return;
                        }

                        // Short bodies are still read in full, so the stream stays aligned before
                        // they are dropped.
                        if (len <= 4)
                        {
                            break;
                        }
                        
                        parseData(headBuffer2);
                    }

                } while(true);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    };
    
    public FTC100Bluetooth(Context context, BaseBluetooth baseBluetooth, OnListenFT100BBluetoothData onListenBluetoothData)
    {
        mOnListenBluetoothData = onListenBluetoothData;
        mBaseBluetooth = baseBluetooth;
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }
    
    /**
     * Records start at body index 4 and are eight bytes each, with oxygen in the first byte and
     * pulse in the second. Trailing bytes that do not fill a record are ignored. For example, a
     * 21-byte body gives (21-4)/8 = 2 records; oxygen values 97 and 99 average to 98, and pulse
     * values 70 and 75 average to 72 by integer division.
     */
    private void parseData(byte[] headBuffer)
    {
        int nCount = (headBuffer.length - 4)/8;
        
        long blood_oxygensum = 0;
        long pulsesum = 0;
        
        for(int nloop = 0 ; nloop < nCount; nloop++)
        {
            int blood_oxygen = headBuffer[4 + nloop * 8] & 0xff;
            int pulse = headBuffer[4 + nloop * 8 + 1] & 0xff;
            
            blood_oxygensum += blood_oxygen;
            pulsesum += pulse;
        }
        
        // With no complete record, nothing is reported, which also avoids dividing by zero.
        if(nCount > 0)
        {
            blood_oxygensum = blood_oxygensum/nCount;
            
            pulsesum = pulsesum/nCount;
            
            if(mOnListenBluetoothData != null)
            {
                mOnListenBluetoothData.onData((int)blood_oxygensum, (int)pulsesum);
            }
        }
    }
    
    /**
     * Returns without writing for null or empty data. Otherwise it stores the XOR of bytes 0 to
     * length-1 at index length.
     */
    private void setXOR(byte[] data, int length)
    {
        if(data == null || data.length == 0)
        {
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
     * arguments or a swallowed IOException.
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
    
    public interface OnListenFT100BBluetoothData
    {
        public void onData(int blood_oxygen, int pulse);
    }
}

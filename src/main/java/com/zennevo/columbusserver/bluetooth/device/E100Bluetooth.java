/*
 * Runs a session with an E100 device over the stream pair that BaseBluetooth hands to the
 * registered callback. The callback first asks for the device mode and reports it to the listener
 * through setSimple. It then sends a start frame and loops: it sends a request frame, then reads
 * framed replies until a read fails. Each reply has a five-byte header whose byte 4 gives the body
 * length minus one; every body is acknowledged, and longer bodies are scaled into float samples
 * for onData. Every outgoing frame ends with an XOR checksum that setXOR computes.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class E100Bluetooth
{
    static final String TAG = "E100Bluetooth";

    static final int BT_MODE_S = 0x01;
    static final int BT_MODE_C = 0x02;
    
    private OnListenE100BluetoothData mOnListenE100BluetoothData = null;
    private Handler mHandler = null;
    private BaseBluetooth mBaseBluetooth = null;
    
    /**
     * The constructor registers this callback, and BaseBluetooth calls receive with the open
     * streams. The call blocks for the whole session.
     */
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack  = new BaseBluetooth.BluetoothDataCallBack()
    {

        @Override
        public void receive(InputStream is, OutputStream os)
        {
            Log.e(TAG,  "process");
            // checkFCMode returns 0 or -1 when the reply is unexpected or too short, so every
            // result other than BT_MODE_S, failures included, is reported as not simple.
            if (BT_MODE_S == checkFCMode(is, os))
            {
                if (mOnListenE100BluetoothData != null)
                {
                    mOnListenE100BluetoothData.setSimple(true);
                }
            }
            else
            {
                if (mOnListenE100BluetoothData != null)
                {
                    mOnListenE100BluetoothData.setSimple(false);
                }
            }

            // Bytes that are not set stay zero, and setXOR fills the last byte. If this write
            // throws, the callback returns before the request loop starts.
            byte[] message = new byte[9];
            message[0] = 0x4F;
            message[1] = 0x02;
            message[4] = 0x03;
            message[6] = 1;
            message[7] = (byte)0xfe;
            setXOR(message, message.length - 1);
            try
            {
                os.write(message);
            } catch (IOException e2)
            {
                e2.printStackTrace();
                return;
            }

            // The only ways out of this loop are an IOException from req_message or from
            // receiveData. When a frame read fails, receiveData just returns, and the loop sends
            // another request.
            do {
                try
                {
                    req_message(is, os);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    break;
                }



                try
                {
                    receiveData(is, os);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    break;
                }
            } while (true);
            
        }
        
    };

    /**
     * XORs bytes 0 to length-1 and stores the result at index length. Callers pass length-1, so
     * the checksum lands in the final byte; for example, {0x01, 0x02, _} with length 2 stores 0x03
     * at index 2.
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
     * Keeps reading until len bytes are placed at offset or the stream ends. It returns true when
     * all of them arrive, and also when len is zero or negative. It returns false for a negative
     * offset, a len larger than the buffer, or a short read. An IOException is swallowed, so it
     * shows up as a short read.
     */
    private boolean receiveData(InputStream is, byte[] buffer, int offset, int len)
    {
        if ((len <= 0) || (offset < 0) || (len > buffer.length))
        { return len <= 0; }
        try
        {
            do
            {
                int readlen = is.read(buffer, offset, len);
                if (readlen < 0)
                {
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

    /**
     * Reads frames until a header or body read comes up short, or a body is four bytes or fewer.
     * Write failures on the acknowledgement propagate to the callback and end the session.
     */
    private void receiveData(InputStream inStream, OutputStream outStream) throws IOException
    {
        // Template for the acknowledgement frame. Byte 0 and the checksum are rewritten before
        // each send.
        byte[] ackMsg = new byte[9];
        ackMsg[0] = 0x50;
        ackMsg[1] = 0x02;
        ackMsg[4] = 0x03;
        ackMsg[6] = 1;
        ackMsg[7] = (byte)0xfe;

        byte[] headBuffer = new byte[5];
        float[] mflValueBuffer = null;

        while (receiveData(inStream, headBuffer, 0, headBuffer.length))
        {
            byte[] buffer = null;
            // The unsigned header byte 4 plus one gives the body size; for example, 0x0A gives an
            // 11-byte body.
            int len = headBuffer[4] & 0xff;
            len += 1;
            buffer = new byte[len];
            if (!receiveData(inStream, buffer, 0, buffer.length))
            {
                break;
            }


            // The first byte is the low nibble of the received header's byte 0 plus 0x50; for
            // example, 0x5F gives 0x0F + 0x50 = 0x5F. Short bodies are acknowledged too, because
            // this happens before the length check.
            ackMsg[0] = (byte)((headBuffer[0] & 0x0f) + 0x50);
            setXOR(ackMsg, ackMsg.length - 1);
            outStream.write(ackMsg);

            // A body this short ends the read loop, and the caller then sends a fresh request.
            if (len <= 4)
            {
                break;
            }

            // a body of five bytes or fewer holds no sample
            if (!(headBuffer[0] == (byte)0x5f) && len > 5)
            {
                // Samples cover body indices 5 to len-2, so the final body byte is left out. With
                // len 11, ecglen is 5 and indices 5 to 9 are used. Each sample is the unsigned
                // byte divided by 123, so 246 becomes 2.0.
                int ecglen = len - 6;
                mflValueBuffer = new float[ecglen];
                int ecg;
                float flEcg;
                for (int n = 0; n < ecglen; n++)
                {
                    ecg = buffer[5 + n] & 0xff;
                    flEcg = ecg / 123.f;
                    mflValueBuffer[n] = flEcg;
                }
                if (mOnListenE100BluetoothData != null)
                {
                    // The heart rate comes from body byte 5, the same byte as the first sample,
                    // and is clamped to 30..150; for example, 200 becomes 150 and 10 becomes 30.
                    int heartRate = buffer[5] & 0xff;
                    if (heartRate > 150){
                    	heartRate = 150;
                    }else if (heartRate < 30){
                    	heartRate = 30;
                    }
                    
                    mOnListenE100BluetoothData.onData(mflValueBuffer, ecglen, heartRate);
                }

            }
        }
    }


    /**
     * Sends a ten-byte query and accepts only an 11-byte reply arriving in one read. The count is
     * big-endian in bytes 9 and 10; for example, 0x01 and 0x2C give 300. Any other reply length
     * returns -1.
     */
    private int getDataCount(InputStream inStream, OutputStream outStream)
    {
        int count = -1;

        byte[] message = new byte[10];
        message[0] = 0x4F;
        message[1] = 0x02;
        message[4] = 0x04;
        message[6] = 0x01;
        message[8] = 0x05;

        setXOR(message, message.length - 1);

        byte[] readBuffer = new byte[500];
        int readlen = send(inStream, outStream, message, readBuffer);
        if (readlen != 11)
        {
            return count;
        }

        count = readBuffer[9] & 0xff;
        count = count << 8;
        count += readBuffer[10] & 0xff;

        setTraceToUI("From E100:查询数据个数 " + count);

        return count;
    }

    /**
     * Builds and writes the 12-byte request that starts each pass of the callback loop. A write
     * failure propagates and ends the session.
     */
    private void req_message(InputStream inStream, OutputStream outStream) throws IOException
    {
        byte[] message = new byte[12];
        message[0] = 0x5f;
        message[1] = 0x02;
        message[4] = 0x06;
        message[6] = 0x01;
        message[8] = 0x05;
        message[9] = (byte)0xfa;
        message[10] = (byte)0xfa;
        setXOR(message, message.length - 1);

        outStream.write(message);
    }


    /**
     * Sends the mode query, and through send waits 500 ms and reads once. It needs exactly a
     * ten-byte reply and returns -1 otherwise.
     */
    private int checkFCMode(InputStream inStream, OutputStream outStream)
    {
        int type = 0;

        byte[] initmessage = new byte[9];
        initmessage[0] = 0x4F;
        initmessage[1] = 0x02;
        initmessage[4] = 0x03;
        initmessage[6] = 0x01;
        initmessage[7] = (byte)0xfc;
        setXOR(initmessage, initmessage.length - 1);
        byte[] readBuffer = new byte[500];



        setTraceToUI("");
        int readlen = send(inStream, outStream, initmessage, readBuffer);
        if (readlen != 10)
        {
            return -1;
        }
        byte btMode = readBuffer[7];
        int nMode = btMode & 0xff;
        btMode = readBuffer[8];
        int nType = btMode & 0xff;
        // When byte 7 of the reply is 0xfc, byte 8 set to 1 gives BT_MODE_S and any other value
        // gives BT_MODE_C. Otherwise type stays 0.
        if (nMode == 0xfc)
        {
            if (BT_MODE_S == nType)
            {
                setTraceToUI("" + String.format("", nType) + "");
                type = BT_MODE_S;
            }
            else
            {
                setTraceToUI("" + String.format("", nType) + "");
                type = BT_MODE_C;
            }
        }
        
        return type;
    }



    /**
     * Sends a version query and logs whatever arrives in a single read through puttrace.
     */
    private void getVersion(InputStream inStream, OutputStream outStream)
    {
        byte[] initmessage = new byte[9];
        initmessage[0] = 0x4F;
        initmessage[1] = 0x02;
        initmessage[4] = 0x03;
        initmessage[6] = 0x01;
        initmessage[7] = (byte)0xfb;
        setXOR(initmessage, initmessage.length - 1);
        byte[] readBuffer = new byte[500];
        int readlen = send(inStream, outStream, initmessage, readBuffer);
        if (readlen < 1)
            return;
        puttrace(readBuffer, readlen);
    }

    /**
     * Writes the frame, sleeps 500 ms so the reply can arrive, then performs one read, which may
     * return only part of the reply. It returns -1 for an empty frame or an IOException, 0 when
     * readBuffer is null, and otherwise the result of the read.
     */
    private int send(InputStream is, OutputStream os, byte[] sendData, byte[] readBuffer)
    {
        int readleng = -1;
        if (sendData == null || sendData.length == 0)
            return readleng;
        try
        {
            os.write(sendData);
            try
            {
                Thread.sleep(500);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            if(readBuffer == null)
            	return 0;
            try
            {
            	readleng = is.read(readBuffer);
            } catch (IOException e1)
            {
                e1.printStackTrace();
                readleng = -1;
            }
        } catch (IOException e2)
        {
            e2.printStackTrace();
            readleng = -1;
        }
        return readleng;
    }

    private void puttrace(byte[] readBuffer, int readlen)
    {
        String str = "";
        Log.i("", "readlen " + readlen);
        for (int n = 0; n < readlen; n++)
        {
            str += String.format("", readBuffer[n]);
        }
        Log.i("", str);
    }

    /**
     * The callback is registered here, so the listener given to the constructor is the one that
     * receives every result.
     */
    public E100Bluetooth(Context context, BaseBluetooth baseBluetooth, OnListenE100BluetoothData onListenE100BluetoothData)
    {
        mOnListenE100BluetoothData = onListenE100BluetoothData;
        mBaseBluetooth = baseBluetooth;
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }
    
    /**
     * onData gets the samples together with their count, which equals the array length. setSimple
     * gets the mode result from checkFCMode.
     */
    public interface OnListenE100BluetoothData
    {
        public void onData(float[] ecg, int len, int heartRate);

        public void setSimple(Boolean flag);
    }
    
    private void setTraceToUI(String key)
    {
        Log.e("", key);
    }
    
}

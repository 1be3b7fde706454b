/*
 * Reads 24-byte body-composition frames, each starting with 0xAA 0xAA 0xEE, and delivers each
 * decoded frame as an HC301BObj. The receive callback appends stream bytes to a 24-byte buffer and
 * looks for the frame header. Leading bytes before the header are shifted out, and parse runs only
 * when the header sits at offset 0 and all 24 bytes are present. parse picks one of two field
 * layouts from the bytes themselves and maps coded values to text before calling the listener.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;
import android.util.Log;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HC301BBluetooth  {
    static final String TAG = "HC301BBluetooth";

    private OnListenHC301BBluetoothData mOnListenHC301BBluetoothData = null;
    private BaseBluetooth mBaseBluetooth = null;
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
        @Override
        public void receive(InputStream is, OutputStream os) {
            Log.e(TAG, "process");
            byte[] readBuffer = new byte[24];
            int pos = 0;
            int nLen = 0;

            int nReadlen = 0;
            try {
                while (true) {
                    // Each read fills only the free tail of the buffer, so the bytes kept from
                    // earlier reads stay in front.
                    nReadlen = is.read(readBuffer, nLen, readBuffer.length - nLen);
                    if (nReadlen < 0) {
                        // 接收数据异常
                        break;
                    }

                    nLen += nReadlen;

                    pos = 0;
                    int data = readBuffer[0] & 0xff;
                    int data1 = readBuffer[1] & 0xff;
                    int data2 = readBuffer[2] & 0xff;
                    // The scan stops at the whole 0xAA 0xAA 0xEE sequence, or three bytes before
                    // the end of what has been read.
                    while (!(data == 0xaa && data1 == 0xaa && data2 == 0xee) && pos + 2 < nLen) {
                        pos++;
                        data = readBuffer[pos] & 0xff;
                        data1 = readBuffer[pos + 1] & 0xff;
                        data2 = readBuffer[pos + 2] & 0xff;
                    }

                    if (pos != nLen) {
                        // With the header at offset 0, a short buffer waits for more reads, and a
                        // full one is parsed and then emptied by resetting nLen.
                        if (pos == 0) {
                            if (nLen == 24) {
                                // 有数据，开始解释
                                parse(readBuffer, nLen);

                                nLen = 0;
                            }
                        } else {
                            Log.e("len", "pos " + pos);
                            // Dropping the bytes before pos brings the header, or the unscanned
                            // tail, to offset 0 so the next read can complete it.
                            System.arraycopy(readBuffer, pos, readBuffer, 0, nLen - pos);
                            nLen -= pos;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    public HC301BBluetooth(Context context, BaseBluetooth bluetooth, OnListenHC301BBluetoothData data) {
        mOnListenHC301BBluetoothData = data;
        mBaseBluetooth = bluetooth;
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }

    private void parse(byte[] buffer, int nlen) {
        // Only the first 24 bytes are read. Offset 3 holds the user id, and a height of 0 selects
        // the layout in which weight, age and sex sit one byte later.
        if (null == buffer || 0 == nlen || 24 < nlen)
            return;

        int userid = buffer[3] & 0xff;
        int height = buffer[4] & 0xff;
        // Weight is little-endian in tenths, truncated. For example, 0x2C 0x02 gives 556 / 10 =
        // 55. When either byte is 0, the other byte alone divided by 10 is used.
        int weight = ((buffer[5] & 0xff) + (buffer[6] & 0xff) * 256 ) / 10;
        if (buffer[5] == 0) {
            weight = (int)((buffer[6] & 0xff) / 10.0f);
        } else if (buffer[6] == 0) {
            weight = (int)((buffer[5] & 0xff) / 10.0f);
        }

        int age = buffer[7] & 0xff;
        int sex = buffer[8] & 0xff;
        // 人体成分检测年龄与性别不在同一个字节
        if (0 == height) {
            height = buffer[5] & 0xff;
            // In this layout sex comes from byte 9, which is also read as the year below.
            weight = ((buffer[6] & 0xff) + (buffer[7] & 0xff) * 256) / 10;
            age = buffer[8] & 0xff;
            sex = buffer[9] & 0xff;
        }
        int year = buffer[9] & 0xff;
        int month = buffer[10] & 0xff;
        int day = buffer[11] & 0xff;
        int hour = buffer[12] & 0xff;
        int minute = buffer[13] & 0xff;
        // GK-301所有的身体成分都是用保留1位小数
        float fat;
        if (buffer[14] == 0) {
            fat = (buffer[15] & 0xff) / 10.0f;
        } else if (buffer[15] == 0) {
            fat = (buffer[14] & 0xff) / 10.0f;
        } else {
            // 100 × value / 1000 equals value / 10. For example, 0x01 0x01 gives 257, which
            // becomes 25.7.
            fat = 100.0f * ((buffer[14] & 0xff) + (buffer[15] & 0xff) * 256) / 1000.0f;
        }

        float bmi;
        if (buffer[16] == 0) {
            bmi = (buffer[17] & 0xff) / 10.0f;
        } else if (buffer[17] == 0) {
            bmi = (buffer[16] & 0xff) / 10.0f;
        } else {
            bmi = ((buffer[16] & 0xff) + (buffer[17] & 0xff) * 256) / 10.0f;
        }

        int metabolism = (buffer[18] & 0xff) + (buffer[19] & 0xff) * 256;
        int constitution = buffer[20] & 0xff;
        int somatotyp = buffer[21] & 0xff;

        // A zero byte 18 shifts metabolism to bytes 19 and 20, and constitution and somatotype to
        // bytes 21 and 22.
        if (0 == buffer[18]) {
            metabolism = (buffer[19] & 0xff) + (buffer[20] & 0xff) * 256;
            constitution = buffer[21] & 0xff;
            somatotyp = buffer[22] & 0xff;
        }

        String str = String.format("0x%x,0x%x,0x%x,0x%x,0x%x", buffer[18], buffer[19], buffer[20], buffer[21], buffer[22]);
        Log.e(TAG, str);

        HC301BObj obj = new HC301BObj();
        obj.age = age;
        obj.bmi = bmi;
        String[] conValue = new String[]{"偏低", "标准", "偏高", "高"};
        // Codes 1 to 4 index the labels and any other code gets the undetermined label. The raw
        // code is kept in constiValue.
        obj.constitution = (constitution > 0 && constitution <= 4) ? conValue[constitution - 1] : "不能判断";
        obj.constiValue = constitution;
        obj.day = day;
        obj.fat = fat;
        obj.height = height;
        obj.hour = hour;

        obj.metabolism = metabolism;
        obj.minute = minute;
        obj.month = month;
        // 0 maps to one label, and any other value maps to the other label.
        obj.sex = (sex == 0) ? "女" : "男";
        //1消瘦 2标准 3隐藏型肥胖 4健壮 5肥胖
        String[] somatotypValue = new String[]{"消瘦", "标准", "隐藏性肥胖", "健壮", "肥胖"};
        obj.somatotypValue = somatotyp;
        // Codes 1 to 5 index somatotypValue, so code 3 gives the third label. Out-of-range codes
        // get the undetermined label.
        obj.somatotyp = (somatotyp > 0 && somatotyp <= 5) ? somatotypValue[somatotyp - 1] : "不能判断";
        obj.userid = userid;
        obj.weight = weight;
        obj.year = year;

        if (null != mOnListenHC301BBluetoothData) {
            mOnListenHC301BBluetoothData.onData(obj);
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to an HC301BBluetooth. Weight is in
     * whole units, while fat and BMI keep one decimal.
     */
    public class HC301BObj {
        public int userid = 0;
        public int height = 0;
        public int weight = 0;
        public int age = 0;
        public String sex = null;
        public int year = 0;
        public int month = 0;
        public int day = 0;
        public int hour = 0;
        public int minute = 0;
        public float fat = 0.0f;
        public float bmi = 0.0f;
        public int metabolism = 0; // 基础代谢
        public String constitution = null;
        public String somatotyp = null;
        public int constiValue;
        public int somatotypValue = 0;
    }

    public interface OnListenHC301BBluetoothData {

        void onData(HC301BObj obj);
    }
}

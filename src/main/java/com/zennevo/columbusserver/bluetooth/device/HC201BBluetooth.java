/*
 * Decodes the serial stream of an ECG device and hands the results to a listener. The constructor
 * registers a callback with BaseBluetooth, which calls it with the link's input and output
 * streams. The callback reads two-byte headers and, by header, answers with a five-byte ACK,
 * collects fixed-size measurement records, or decodes short live-sample packets. Each full
 * 14352-byte record goes to parseNormalTest, which builds the heart rate, 5400 samples and a
 * status text. Record progress (databuffer, myLen, isLianXuMode) is local to one receive call, so
 * a part-filled record is lost when that call returns.
 */
package com.zennevo.columbusserver.bluetooth.device;

import android.content.Context;
import android.util.Log;

import com.zennevo.columbusserver.bluetooth.BaseBluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HC201BBluetooth {

    private final String TAG = "HC201BBluetooth";
    /**
     * Every listener call is guarded by a null check, so a null listener only suppresses the
     * callbacks.
     */
    private OnListenHC201BBluetoothData mOnListenHC201BBluetoothData = null;
    BaseBluetooth mBaseBluetooth = null;
    /**
     * Blocks until exactly len bytes are stored at buffer[offset..offset+len), looping over short
     * reads. It returns true only when all bytes arrived, and false on end of stream, an
     * IOException, or a range that does not fit the buffer. A len of 0 returns true without
     * reading.
     */
    private boolean receiveData(InputStream is, byte[] buffer, int offset, int len) {
        try {
            while(len > 0) {
                // The range check makes an oversized request end the read rather than throw. For
                // example, with offset 14000 in a 14352-byte buffer, a len of 400 fails the check,
                // returns false, and the caller's loop then exits.
                if (len > 0 && offset >= 0 && offset <= buffer.length && len <= buffer.length - offset) {
                    int readlen = is.read(buffer, offset, len);
                    if (readlen < 0) {
                        break;
                    } else {
                        offset += readlen;
                        len -= readlen;
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return len <= 0 ? true : false;
    }

    /**
     * mBluetoothDataCallBack is set by its field initializer, which runs before this body, so it
     * is non-null when registered here.
     */
    public HC201BBluetooth(Context context, BaseBluetooth bluetooth, OnListenHC201BBluetoothData data)  {
        mOnListenHC201BBluetoothData = data;
        mBaseBluetooth = bluetooth;
        mBaseBluetooth.startReceiveData(mBluetoothDataCallBack);
    }
    private boolean isHello_regularData(byte[] buffer) {
        byte[] Hello_RegularData = {0x01, 0x55};
        if (buffer[0] == Hello_RegularData[0] && buffer[1] == Hello_RegularData[1] ) {
            return true;
        }

        return false;
    }
    /**
     * Runs until a read fails or a packet does not fit. Headers are taken two bytes at a time, so
     * an unknown pair is dropped whole and the stream is not re-synced one byte at a time.
     */
    BaseBluetooth.BluetoothDataCallBack mBluetoothDataCallBack = new BaseBluetooth.BluetoothDataCallBack() {
        @Override
        public void receive(InputStream is, OutputStream os) {
            Log.e(TAG, "process");
            byte[] readBuffer = new byte[2];
            int myLen = 0;
            // 简洁模式数据
            byte[] bufferMode = new byte[10];
            // 测量数据，约14k
            byte[] databuffer = null;
            // 是否是简洁模式采样标志
            boolean isLianXuMode = true;

            while (receiveData(is, readBuffer, 0, readBuffer.length)) {
                // 0xAA 0x01 has a two-byte body that is read and ignored. The reply is fixed and
                // is sent only if that body arrived.
                if (0xaa == (readBuffer[0] & 0xff) && 1 == (readBuffer[1])) {
                    byte[] buffer = new byte[2];
                    if (receiveData(is, buffer, 0, buffer.length)) {
                        try {
                            os.write(new byte[] {0x55, 0x01, 0x01, (byte)0xaa, 0x0a});
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } else if (0xaa == (readBuffer[0] & 0xff) && 2 == (readBuffer[1])) {
                    // 0xAA 0x02 is handled the same way, but bytes 2 and 3 of its ACK are left at
                    // 0, giving 55 02 00 00 0A.
                    byte[] buffer = new byte[2];
                    if (receiveData(is, buffer, 0, buffer.length)) {
                        byte[] ACKTotalLength = new byte[5];
                        ACKTotalLength[0] = 0x55;
                        ACKTotalLength[1] = 0x02;
                        ACKTotalLength[4] = 0x0a;
                        try {
                            os.write(ACKTotalLength);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } else if (0xaa == (readBuffer[0] & 0xff) && ((3 == (readBuffer[1])) || (4 == (readBuffer[1])))) {
                    // 测量数据
                    if (0 == myLen && null != mOnListenHC201BBluetoothData)
                        mOnListenHC201BBluetoothData.onStartReceive();

                    // 0xAA 0x03 and 0xAA 0x04 carry a slice of a measurement record.
                    // onStartReceive fires only when myLen is 0, so once at the start of each
                    // record and not for later slices.
                    isLianXuMode = false;

                    // 是数据体
                    byte tag = readBuffer[1];
                    // The same two-byte buffer is reused for three reads, and only the last pair
                    // is kept as the low and high packet id that the ACK echoes.
                    byte[] buffer = new byte[2];
                    if (receiveData(is, buffer, 0, buffer.length)) {
                        // 保留词
                    } else {
                        // 读数据失败，直接退出程序
                        break;
                    }

                    if (receiveData(is, buffer, 0, buffer.length)) {
                        // 保留词
                    } else {
                        // 读数据失败，直接退出程序
                        break;
                    }

                    if (receiveData(is, buffer, 0, buffer.length)) {
                        // 保留词
                    } else {
                        // 读数据失败，直接退出程序
                        break;
                    }

                    byte bPackId = buffer[0];
                    byte hPackId = buffer[1];

                    // MessageLength
                    if (receiveData(is, buffer, 0, buffer.length)) {
                        // 保留词
                    } else {
                        // 读取数据失败，直接退出程序
                        break;
                    }

                    // Little-endian length. For example, bytes 0x00 0x02 give 0 + (2 << 8) = 512
                    // payload bytes.
                    int len = buffer[0] & 0xff;
                    len += (buffer[1] & 0xff) << 8;
                    // The record buffer is allocated only at the first slice or after a completed
                    // record, so slices append at myLen until 14352 bytes are held.
                    if (null == databuffer ) {
                        // 可能没有分配空间？
                        databuffer = new byte[14352];
                        myLen = 0;
                    }
                    // A slice longer than the space left fails the range check in receiveData and
                    // ends the loop without an ACK.
                    if (receiveData(is, databuffer, myLen, len)) {

                        // 发送ACK
                        byte[] ACKData = new byte[5];
                        ACKData[0] = 0x55;
                        ACKData[1] = 0x03;
                        ACKData[4] = 0x0a;
                        ACKData[1] = tag;
                        ACKData[2] = bPackId;
                        ACKData[3] = hPackId;

                        try {
                            os.write(ACKData);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A record is complete only when myLen equals the buffer length exactly.
                        // If the slices overshoot, the range check stops the loop instead.
                        myLen += len;
                        // 测试长度是否与接收长度吻合
                        if (databuffer.length == myLen) {
                            // 处理数据，复位myLen
                            parseNormalTest(databuffer);
                            // Clearing the buffer makes the next slice allocate a fresh buffer,
                            // and myLen of 0 makes it fire onStartReceive again.
                            myLen = 0;
                            databuffer = null;
                        }
                    } else {
                        // 数据接收不正确，直接退出程序，不再重试了
                        break;
                    }
                } else if (0x55 ==readBuffer[0] && 0xaa == (readBuffer[1] & 0xff)) {
                    // 简洁模式数据
                    if (false == isLianXuMode && null != mOnListenHC201BBluetoothData)
                        mOnListenHC201BBluetoothData.onStartReceive();

                    // Switching to live mode fires onStartReceive only when the previous packet
                    // was a record slice. Because the flag starts true, the first live packet does
                    // not fire it.
                    isLianXuMode = true;
                    // The ten bytes after 0x55 0xAA hold four samples at offsets 2 through 9 as
                    // signed little-endian 16-bit values. The heart value passed with them is
                    // always 0.
                    if (receiveData(is, bufferMode, 0, bufferMode.length)) {
                        float[] ecgs = new float[4];
                        for (int n = 0; n < 4; n++) {
                            byte b = bufferMode[n * 2 + 2];
                            byte h = bufferMode[n * 2 + 3];
                            // The low byte is masked and the high byte is sign-extended, so the
                            // sum is signed. For example, 0x10 and 0xFF give 16 + (-1 << 8) =
                            // -240, and -240 / 1010 ≈ -0.2376.
                            short ecg = (short) (b & 0x00ff);
                            short temp = h;

                            ecg += temp << 8;
                            ecgs[n] = ecg / 1010.0f;
                        }

                        if (null != mOnListenHC201BBluetoothData) {
                            mOnListenHC201BBluetoothData.onData(ecgs, 0.0f);
                        }
                    } else {
                        // 读取数据失败，直接退出程序
                        break;
                    }
                }
            }
        }
    };

    // 数据体心电数据
    private void parseNormalTest(byte[] bytes) {
        // Layout: bytes 0 to 6 hold the date, time and user, byte 7 holds the flag bits, bytes 8
        // and 11 hold R-wave counts, bytes 14 and 15 hold the heart rate, and samples run from
        // offset 3552.
        if (null == bytes || 14352 != bytes.length)
            return;
        // 年
        int Year = bytes[0];
        // Two-digit years below 50 are moved into the 2000s, so 23 becomes 2023. Values of 50 or
        // more are left as they are.
        if (Year < 50)
            Year += 2000;
        // 月
        byte Month = bytes[1];
// 日
        byte Day = bytes[2];
        // 时
        byte Hour = bytes[3];
        // 分
        byte Minut = bytes[4];
// 秒
        byte Second = bytes[5];
// 用户ID
        byte UserID = bytes[6];
        Log.e(TAG, Year + " " + Month + " " + Day + " " + Hour + " " + Minut + " " + Second + " user id " + UserID);
// 报警标志
        byte ISRight = bytes[7];
        // The flags are split into single bits, 0 through 7 from least significant up. Bits 7 and
        // 6 select the ST text, bit 5 the rhythm text, bit 4 the waveform quality, bits 3 to 1 the
        // rate text, and bit 0 the overall waveform.
        int[] bits = new int[8];
        // 判断整体波形标志
        bits[0] = (ISRight & 0x01) == 0?0:1;
        bits[1] = (ISRight & 0x02) == 0?0:1;
        bits[2] = (ISRight & 0x04) == 0?0:1;
        bits[3] = (ISRight & 0x08) == 0?0:1;
        bits[4] = (ISRight & 0x10) == 0?0:1;
        bits[5] = (ISRight & 0x20) == 0?0:1;
        // ST标志
        bits[6] = (ISRight & 0x40) == 0?0:1;
        bits[7] = (ISRight & 0x80) == 0?0:1;
        String strST = null;
        // When both bits 7 and 6 are set, no branch matches and strST stays null.
        if (0 == bits[7] && 0 == bits[6]) {
            strST = "ST段正常";
        } else if (0 == bits[7] && 1 == bits[6]) {
            strST = "ST段抬高";
        } else if (1 == bits[7] && 0 == bits[6]) {
            strST = "ST段压低";
        }

        String strHeartRateStatus;
        if (0 == bits[5]) {
            strHeartRateStatus = "没有发现心律失常";
        } else
            strHeartRateStatus = "心律失常";

        // 波形质量
        String strWaveformStatus;
        if (0 == bits[4]) {
            strWaveformStatus = "波形质量正常";
        } else
            strWaveformStatus = "波形质量过差";

        String strHearStatus;
        // Only five of the eight bit 3 to 1 combinations have their own text. For example, 0, 1, 1
        // gives the "slightly fast" text, and any other combination gives the unknown text.
        if (0 == bits[3] && 0 == bits[2] && 0 == bits[1]) {
            strHearStatus = "心率正常";
        } else if (0 ==  bits[3] && 1 ==  bits[2] && 0 == bits[1]) {
            strHearStatus = "心率过慢";
        } else if (0 ==  bits[3] && 1 == bits[2] && 1 == bits[1]) {
            strHearStatus = "心率稍快";
        } else if (1 ==  bits[3] && 0 == bits[2] && 0 ==  bits[1]) {
            strHearStatus = "心率过快";
        } else if (1 ==  bits[3] && 0 == bits[2] && 1 ==  bits[1]) {
            strHearStatus = "导连脱落";
        } else {
            strHearStatus = "未知";
        }

        // 整体波形
        String strAallWaveformStatus;
        if (0 == bits[0]) {
            strAallWaveformStatus = "整体波形正常";
        } else {
            strAallWaveformStatus = "整体波形异常";
        }

        String strRCount = "检测到的R波数:{" + bytes[8] + "}";

        String strSuccessRCount = "成功分析的R波数:{" + bytes[11] + "}";

        // 读取心率
        int hearRate = bytes[14] & 0xff;
        int temp = bytes[15] & 0xff;
        hearRate += temp << 8;
        // The rate is little-endian in tenths and truncated to whole beats. For example, 0x2E 0x03
        // gives 814, which becomes 81.
        hearRate /= 10;

        // 5400 samples of two bytes from offset 3552 end at 3552 + 10800 = 14352, exactly the
        // length checked on entry.
        int ecgIndex = 3552;
        float[] ecgValues = new float[5400];
        // AD传输模式
        for (int i = 0; i < 5400; i++) {
            int dataIndex = ecgIndex + i * 2;
            short b = (short)(bytes[dataIndex] & 0xff);
            short h = (short)(bytes[dataIndex + 1] & 0xff);
            // Both bytes are masked, and the cast to short restores the sign. For example, 0x00
            // 0x80 gives 32768, which becomes -32768.
            short value = (short)(b + (h << 8));
            ecgValues[i] = (float)(value / 1010.0);
        }

        String strResult = "心率:" + hearRate + "; " + strHearStatus + "; " + strRCount + "; " + strSuccessRCount + "; " + strST;
        strResult += "\n" + strHeartRateStatus + "; " + strAallWaveformStatus + "; " + strWaveformStatus + " ";

        // onData receives the samples and the rate first, then onResult receives the text, both on
        // the thread that runs receive.
        if (null != mOnListenHC201BBluetoothData) {
            mOnListenHC201BBluetoothData.onData(ecgValues, hearRate);
            mOnListenHC201BBluetoothData.onResult(strResult);
        }
    }

    public interface OnListenHC201BBluetoothData {

        void onStartReceive();
        void onData(float[] data, float heart);
        void onResult(String result);
    }
}

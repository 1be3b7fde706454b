/*
 * Manages one classic Bluetooth RFCOMM link. connect saves the device and the state callback,
 * cancels any previous RunThread and starts a new one. That thread creates the socket, connects
 * and reports CONNECTING, then CONNECTED or CONNECT_FAILURE through connectState. startReceiveData
 * then passes the socket streams to the data callback on a separate thread and reports
 * CONNECT_CLOSE when that callback returns. isConnected, startReceiveData and close all act on
 * whatever mRunThread currently holds.
 */
package com.zennevo.columbusserver.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BaseBluetooth {

	public static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final String NAME = "mylog";

	private RunThread mRunThread = null;
	private BluetoothCallBack bluetoothcallback = null;
	private BluetoothDataCallBack mBluetoothDataCallBack = null;
	private BluetoothDevice myDevice = null;

	/**
	 * connectState delivers these codes on the RunThread or on the receiving thread, never on the
	 * caller's thread.
	 */
	public interface BluetoothCallBack {
		public static final int STATE_NULL = -1;
		public static final int STATE_IDEL = 1;
		public static final int STATE_CONNECTING = 2;
		public static final int STATE_CONNECTED = 4;
		public static final int STATE_CONNECT_FAILURE = 8;
		public static final int STATE_CONNECT_CLOSE = 16;

		public void connectState(int state);
	}

	public interface BluetoothDataCallBack {
		public void receive(InputStream in,OutputStream out) ;
	}

	public BaseBluetooth(Context mContext) {
	}

	/**
	 * Reuses the device saved by the last connect, so connect must have run first; the old thread
	 * reference is replaced without being cancelled.
	 */
	public void reconnect() {
		mRunThread = new RunThread(myDevice);
		mRunThread.start();
	}

	/**
	 * Closing the old socket first ends any blocking connect or read on it before the new thread
	 * starts.
	 */
	public void connect(BluetoothDevice device, BluetoothCallBack callback) {

		if (null != mRunThread) {
			mRunThread.cancel();
			mRunThread = null;
		}
		myDevice = device;
		bluetoothcallback = callback;
		mRunThread = new RunThread(device);
		mRunThread.start();
	}

	public boolean isConnected() {
		if (null == mRunThread) {
			return false;
		}
		return mRunThread.isConnect();
	}

	/**
	 * Reading is done inside the data callback and may block, so it runs on a new thread. Without
	 * a RunThread this does nothing and does not store the callback.
	 */
	public void startReceiveData(BluetoothDataCallBack data) {
		if (null != mRunThread) {
			mBluetoothDataCallBack = data;
			Thread mThread = new Thread() {
				@Override
				public void run() {
					mRunThread.receiveData();
				}
			};
			mThread.start();
		}
	}

	public void close() {
		if (null != mRunThread) {
			mRunThread.cancel();
			mRunThread = null;
		}
	}

	private class RunThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		public RunThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;

			// If socket creation fails, mmSocket stays null and run reports CONNECT_FAILURE
			// instead of connecting.
			try {
				tmp = device
						.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				Log.e(NAME, "create rfcomm " + e);
			}
			mmSocket = tmp;

		}

		@Override
		public void run() {
			connectState(BluetoothCallBack.STATE_CONNECTING);

			try {
				if (null == mmSocket) {
					Log.e(NAME, "null == mmSocket "
							+ mmDevice.getAddress());
					connectState(BluetoothCallBack.STATE_CONNECT_FAILURE);
				} else {
					mmSocket.connect();
					Log.e(NAME, ""
							+ mmDevice.getAddress());
					connectState(BluetoothCallBack.STATE_CONNECTED);
				}
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e1) {
				}
				Log.e(NAME, "catch " + e + " "
						+ mmDevice.getAddress());
				connectState(BluetoothCallBack.STATE_CONNECT_FAILURE);
			}

		}

		public void cancel() {
			if (null != mmSocket) {
				try {
					mmSocket.close();
				} catch (IOException e) {
				}
				Log.e(NAME, "thread cancel");
			}
		}

		public boolean isConnect() {
			if (null == mmSocket) {
				return false;
			}
			return mmSocket.isConnected();
		}

		/**
		 * The data callback's return is taken as the end of the session, so CONNECT_CLOSE follows
		 * it. The same happens after an IOException while opening the streams.
		 */
		public void receiveData() {
			if (null != mmSocket) {
				try {
					receive(mmSocket.getInputStream(), mmSocket.getOutputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
				connectState(BluetoothCallBack.STATE_CONNECT_CLOSE);
			}
		}
	}

	protected void process(InputStream in,OutputStream out) {

	}

	/**
	 * receive and connectState both lock this object, so a state report from another thread waits
	 * while a data callback is running.
	 */
	protected synchronized void receive( InputStream in,OutputStream out) {
		Log.e(NAME, "process");

		if (null != mBluetoothDataCallBack) {
			mBluetoothDataCallBack.receive(in,out);
		}

	}

	public synchronized void connectState(int state) {
		if (null != bluetoothcallback) {
			bluetoothcallback.connectState(state);
		}
	}

}

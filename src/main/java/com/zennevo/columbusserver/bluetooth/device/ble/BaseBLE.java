/*
 * Abstract base for helpers that set up notifications on a GATT characteristic.
 */
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGatt;

public abstract class BaseBLE {

	public abstract void getcharacteristic(BluetoothGatt gatt);

}

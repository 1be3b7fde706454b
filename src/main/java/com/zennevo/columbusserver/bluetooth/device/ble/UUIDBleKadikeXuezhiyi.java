// Transport as UUIDBleBeiTiErwenqiang's: service fff0, notifications on fff4, no command write (the device's own UUIDs are not in the tree).
package com.zennevo.columbusserver.bluetooth.device.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

/**
 * This class adds nothing to its parent. All GATT setup and subscription happen in
 * UUIDBleBeiTiErwenqiang.
 */
public class UUIDBleKadikeXuezhiyi extends UUIDBleBeiTiErwenqiang {

	/**
	 * Subscribes right away; the text arrives in notifications on fff4.
	 */
	public UUIDBleKadikeXuezhiyi(Context context, BluetoothGatt gatt) {
		super(context, gatt);
	}
}

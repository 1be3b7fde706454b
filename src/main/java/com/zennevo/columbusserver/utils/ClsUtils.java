/*
 * Calls BluetoothDevice pairing methods through reflection, looking each one up by name on btClass
 * and invoking it on device. Lookup and invocation exceptions pass to the caller.
 */
package com.zennevo.columbusserver.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 通过反射调用BluetoothDevice的配对方法
 */
public class ClsUtils {

    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(device);
    }

    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        // pin.getBytes() uses the platform default charset.
        return (Boolean) setPinMethod.invoke(device, pin.getBytes());
    }
}

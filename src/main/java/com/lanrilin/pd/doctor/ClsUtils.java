/*
 * Calls BluetoothDevice pairing methods by name through reflection: the caller picks the class to
 * look them up on and gets back their boolean result.
 */
package com.lanrilin.pd.doctor;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing calls made by reflection on the given device class.
 */
public class ClsUtils {

    /**
     * Starts bonding with the device; true when bonding has started.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        // getMethod finds public methods only, inherited ones included. An absent method throws
        // NoSuchMethodException, and an exception raised inside the call arrives wrapped in
        // InvocationTargetException; the throws clause passes both on to the caller.
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * Answers a pairing request with the given PIN.
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        // The PIN is sent as bytes in the platform default charset, the same form
        // PrinterActivityTest compares against for "0000".
        return (Boolean) setPinMethod.invoke(btDevice, pin.getBytes());
    }

    /**
     * Confirms (or rejects) a pairing request.
     */
    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice btDevice, boolean confirm) throws Exception {
        Method setPairingConfirmationMethod = btClass.getMethod("setPairingConfirmation", boolean.class);
        return (Boolean) setPairingConfirmationMethod.invoke(btDevice, confirm);
    }
}

/*
 * Shared setup of Robolectric's Bluetooth and of a React context, used by the example and by all
 * module and screen tests. Devices are configured on the shadow of the object getRemoteDevice
 * returns for an address, so any later getRemoteDevice call for that address, from a test or from
 * the app, sees the same name, class and bond state. printed() turns the JCAPI log into the record
 * of what reached the printer.
 */
package com.lanrilin.pd.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** Sets up Robolectric's Bluetooth radio and devices for the tests and the example. */
public final class Printers {
    /**
     * Fed into BluetoothClass for devices that must count as printers. The tests use 1028 for
     * devices that must be rejected.
     */
    public static final int PRINTER_CLASS = 1664;

    /** Bluetooth on and location granted, so that a search runs. */
    public static BluetoothAdapter readyToSearch() {
        Application application = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so that the permission check before a search
        // passes.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // AndPermission checks in an AsyncTask: run it inline, so its callback comes at the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return adapter;
    }

    /** A ReactApplicationContext resumed on a running host activity, as the React Native host has it. */
    public static ReactApplicationContext resumedReactContext() {
        // setup() takes the host activity to resumed. onHostResume then makes it the context's
        // current activity, which showPrinter uses to start the screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(host);
        return context;
    }

    /** The device that getRemoteDevice(address) hands out, named and of the given class and bond state. */
    public static BluetoothDevice device(String address, String name, int deviceClass, int bondState) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(bondState);
        // The BluetoothClass(int) constructor is not public, so it is reached by reflection.
        Constructor<BluetoothClass> constructor = BluetoothClass.class.getDeclaredConstructor(int.class);
        constructor.setAccessible(true);
        shadow.setBluetoothClass(constructor.newInstance(deviceClass));
        return device;
    }

    /** What the printer stand-in logged (tag JCAPI), line by line. */
    public static List<String> printed() {
        List<String> lines = new ArrayList<>();
        // Only each message is kept; tag, level and throwable are dropped. ShadowLog.clear()
        // empties what this reads.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JCAPI")) lines.add(item.msg);
        return lines;
    }

    /** A broadcast about the device, as the radio sends it. */
    public static Intent broadcast(String action, BluetoothDevice device) {
        // EXTRA_DEVICE is the key receivers read the device from.
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }
}

/*
 * Runs the two printer flows end to end and prints what a user or JS would see, without asserting
 * anything. runScreen follows the JS-to-screen path: showPrinter on the module from PrinterPackage
 * fires an intent from the host activity, and that intent is then built into PrinterActivity so
 * its rows can be printed. runHeadless drives Printer1Module the way JS would: search, feed a
 * discovery broadcast, read the address list through a callback, connect to row 0 and print. Both
 * call withBondedPrinter first, since it turns the radio on, grants location and bonds LP-1 before
 * any module exists.
 */
package com.lanrilin.pd.doctor;

import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static android.bluetooth.BluetoothDevice.BOND_NONE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The start: does React Native's part and no more. A running host activity and a
 * ReactApplicationContext resumed on it stand in for the React Native host, the module comes
 * from the package as React Native creates it, and the calls are those JS would make.
 * Robolectric's Bluetooth shadows stand in for the radio and the printers, ShadowArguments for
 * React Native's native arrays, and stubs/ for the printer SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class)
public class PrinterExample {
    @Test
    public void runScreen() throws Exception {
        // LP-1 is bonded before the screen exists, so the screen can list it without any discovery
        // broadcast, and runScreen sends none.
        ReactApplicationContext context = withBondedPrinter();

        // JS: NativeModules.PrinterModule.showPrinter({content: ..., whiteList: ['LP-1']})
        PrinterModule printerModule = (PrinterModule) new PrinterPackage().createNativeModules(context).get(0);
        // The whitelist names only LP-1, so only a device of that name can become a row. The
        // content string is what the screen prints, as PrinterActivityTest checks.
        printerModule.showPrinter(JavaOnlyMap.of("content", "Ward 3, bed 12", "whiteList", JavaOnlyArray.of("LP-1")));

        // Robolectric only records startActivity calls. The intent showPrinter fired from the host
        // activity is taken from that activity's shadow, and PrinterActivity is then built from it
        // by hand.
        Intent started = shadowOf(context.getCurrentActivity()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume. The idle() after it runs
        // what those steps posted to the main looper, including the permission callback that the
        // AsyncTask executor override queues there.
        PrinterActivity screen = Robolectric.buildActivity(PrinterActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount counts laid-out rows only, which is why the looper is idled before the
        // list is read.
        RecyclerView list = screen.findViewById(R.id.rl_device);
        System.out.println("PrinterActivity lists " + list.getChildCount() + " printer(s):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_device_name) + "  " + text(row, R.id.tv_device_address)
                    + "  " + text(row, R.id.tv_device_status));
        }
    }

    @Test
    public void runHeadless() throws Exception {
        ReactApplicationContext context = withBondedPrinter();

        // JS: searchBluetoothDevice(); getDeviceList(callback); connect(0); print('')
        Printer1Module module = (Printer1Module) new Printer1Package().createNativeModules(context).get(0);
        // The idle() lets the search's permission callback run before the discovery broadcast is
        // sent.
        module.searchBluetoothDevice();
        shadowOf(Looper.getMainLooper()).idle();
        // LP-2 arrives unbonded through discovery, so getDeviceList should hand it back after the
        // bonded LP-1, in the order Printer1ModuleTest checks for its own A and B.
        context.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_FOUND,
                Printers.device("00:11:22:33:44:02", "LP-2", Printers.PRINTER_CLASS, BOND_NONE)));
        shadowOf(Looper.getMainLooper()).idle();
        // The callback runs before getDeviceList returns. args[0] is a JavaOnlyArray because
        // ShadowArguments replaces Arguments.createArray.
        module.getDeviceList(args -> System.out.println("getDeviceList hands JS: " + ((ReadableArray) args[0]).toArrayList()));
        // Row 0 is LP-1, which is bonded, so this opens the printer rather than starting a
        // pairing.
        module.connect(0);
        // The module prints its own five QR codes whatever the string, as Printer1ModuleTest
        // shows. The idle() that follows delivers the completion toast.
        module.print("");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The printer stand-in printed:");
        // printed() is the JCAPI-tagged log, one entry per line.
        for (String line : Printers.printed()) {
            System.out.println("  " + line);
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Bluetooth on with the bonded printer LP-1, location granted, and a resumed React context. */
    private static ReactApplicationContext withBondedPrinter() throws Exception {
        // readyToSearch returns the default adapter, and its shadow holds the bonded set the
        // search reads.
        shadowOf(Printers.readyToSearch()).setBondedDevices(Collections.singleton(
                Printers.device("00:11:22:33:44:01", "LP-1", Printers.PRINTER_CLASS, BOND_BONDED)));
        return Printers.resumedReactContext();
    }

    /**
     * The id must name a TextView inside the row. A missing id makes findViewById return null, and
     * the call then throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

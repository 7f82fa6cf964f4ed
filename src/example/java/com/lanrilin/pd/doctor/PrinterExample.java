package com.lanrilin.pd.doctor;

import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The start: does React Native's part and no more. A running host activity and a
 * ReactApplicationContext resumed on it stand in for the React Native host, the module comes
 * from the package as React Native creates it, and the calls are those JS would make.
 * Robolectric's Bluetooth shadows stand in for the radio and a bonded printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterExample {
    @Test
    public void run() throws Exception {
        BluetoothAdapter adapter = Printers.readyToSearch();
        shadowOf(adapter).setBondedDevices(Collections.singleton(
                Printers.device("00:11:22:33:44:01", "LP-1", Printers.PRINTER_CLASS, BOND_BONDED)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(host);

        // JS: NativeModules.PrinterModule.showPrinter({content: ..., whiteList: ['LP-1']})
        PrinterModule printerModule = (PrinterModule) new PrinterPackage().createNativeModules(context).get(0);
        printerModule.showPrinter(JavaOnlyMap.of("content", "Ward 3, bed 12", "whiteList", JavaOnlyArray.of("LP-1")));

        Intent started = shadowOf(host).getNextStartedActivity();
        PrinterActivity screen = Robolectric.buildActivity(PrinterActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rl_device);
        System.out.println("PrinterActivity lists " + list.getChildCount() + " printer(s):");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_device_name) + "  " + text(row, R.id.tv_device_address)
                    + "  " + text(row, R.id.tv_device_status));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Drives PrinterActivity as a user would: the intent carries the content and a whitelist, the
 * looper is idled so the permission callback and the list layout happen, and rows are found by
 * their visible name and clicked. It covers listing (bonded devices first; duplicates,
 * non-printers and unlisted names dropped; nothing at all without a whitelist), pairing an
 * unbonded row, connecting and switching rows, disconnecting, printing the intent content, the
 * print callback's error codes, and an ACL disconnect. Statuses are read from each row's status
 * TextView, so the assertions compare the exact texts the screen shows.
 */
package com.lanrilin.pd.doctor;

import static android.bluetooth.BluetoothDevice.BOND_BONDED;
import static android.bluetooth.BluetoothDevice.BOND_NONE;
import static com.lanrilin.pd.doctor.Printers.PRINTER_CLASS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gengcon.www.jcprintersdk.callback.PrintCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PrinterActivityTest {
    private static final String A = "00:11:22:33:44:01";
    private static final String B = "00:11:22:33:44:02";

    private ActivityController<PrinterActivity> controller;

    @After
    public void closeScreen() {
        if (controller != null) controller.destroy();
    }

    /**
     * The whitelist is P1 and P2 only, so a bonded device with any other name never gets a row.
     */
    private PrinterActivity open(BluetoothDevice... bonded) {
        BluetoothAdapter adapter = Printers.readyToSearch();
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        Intent intent = new Intent()
                .putExtra("content", "Ward 3, bed 12")
                .putStringArrayListExtra("whiteList", new ArrayList<>(Arrays.asList("P1", "P2")));
        controller = Robolectric.buildActivity(PrinterActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Idles first because RecyclerView lays out rows only once the looper runs. Throws when no
     * shown row carries the name, which is how a missing row fails a test.
     */
    private static View row(PrinterActivity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rl_device);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static String status(PrinterActivity activity, String name) {
        return ((TextView) row(activity, name).findViewById(R.id.tv_device_status)).getText().toString();
    }

    private static int rowCount(PrinterActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.rl_device)).getChildCount();
    }

    /**
     * Only P1 is bonded here, so name must be P1. The assertion makes every caller start from a
     * confirmed connection.
     */
    private PrinterActivity connectedTo(String name) throws Exception {
        PrinterActivity activity = open(Printers.device(A, "P1", PRINTER_CLASS, BOND_BONDED));
        row(activity, name).performClick();
        assertEquals("已连接", status(activity, name));
        return activity;
    }

    @Test
    public void searchListsBondedThenDiscoveredWhitelistedPrinters() throws Exception {
        PrinterActivity activity = open(
                Printers.device(A, "P1", PRINTER_CLASS, BOND_BONDED),
                Printers.device("00:11:22:33:44:09", "Other", PRINTER_CLASS, BOND_BONDED));
        BluetoothDevice found = Printers.device(B, "P2", PRINTER_CLASS, BOND_NONE);
        activity.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_FOUND, found));
        // The same found device twice must still give a single row.
        activity.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_FOUND, found));
        // This one has a whitelisted name but a different address and a class other than
        // PRINTER_CLASS, so it must add no row.
        activity.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_FOUND,
                Printers.device("00:11:22:33:44:08", "P1", 1028, BOND_NONE)));

        // The two rows are bonded P1 and discovered P2; Other is bonded but not on the whitelist.
        assertEquals(2, rowCount(activity));
        assertEquals("已配对", status(activity, "P1"));
        assertEquals("未配对", status(activity, "P2"));
    }

    @Test
    public void withoutAWhitelistNoPrinterIsListed() throws Exception {
        shadowOf(Printers.readyToSearch()).setBondedDevices(
                new HashSet<>(Arrays.asList(Printers.device(A, "P1", PRINTER_CLASS, BOND_BONDED))));
        // An intent with no whitelist extra: even the bonded P1 is left out, and so is a
        // discovered P2.
        controller = Robolectric.buildActivity(PrinterActivity.class, new Intent()).setup();
        PrinterActivity activity = controller.get();
        activity.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_FOUND,
                Printers.device(B, "P2", PRINTER_CLASS, BOND_NONE)));
        assertEquals(0, rowCount(activity));
    }

    @Test
    public void searchWithBluetoothOffAsksToTurnItOn() {
        PrinterActivity activity = open();
        // Bluetooth is switched off only after the screen has opened, so it is the search button's
        // own check that must catch it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("请开启蓝牙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnUnpairedRowBondsAndAnswersItsPairingRequest() throws Exception {
        PrinterActivity activity = open();
        BluetoothDevice found = Printers.device(B, "P2", PRINTER_CLASS, BOND_NONE);
        // createBond on this shadow then returns true, which leads to the toast asserted below.
        shadowOf(found).setCreatedBond(true);
        activity.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_FOUND, found));
        row(activity, "P2").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始配对", ShadowToast.getTextOfLatestToast());

        // The activity answers with both a PIN and a confirmation. The row turns to paired on this
        // broadcast alone; no bond-state broadcast is sent.
        activity.sendOrderedBroadcast(Printers.broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, found), null);
        assertEquals("已配对", status(activity, "P2"));

        assertArrayEquals("0000".getBytes(), shadowOf(found).getPin());
        assertTrue(shadowOf(found).getPairingConfirmation());
    }

    @Test
    public void tappingAPairedRowConnectsItAndReleasesTheRowBefore() throws Exception {
        PrinterActivity activity = open(
                Printers.device(A, "P1", PRINTER_CLASS, BOND_BONDED),
                Printers.device(B, "P2", PRINTER_CLASS, BOND_BONDED));
        row(activity, "P1").performClick();
        assertEquals("已连接", status(activity, "P1"));

        // Connecting P2 while P1 is connected sets P1 back to paired, so no two rows show as
        // connected.
        row(activity, "P2").performClick();
        assertEquals("已连接", status(activity, "P2"));
        assertEquals("已配对", status(activity, "P1"));
        assertTrue(Printers.printed().contains("connected to " + B));
    }

    @Test
    public void disconnectClosesThePrinter() throws Exception {
        PrinterActivity activity = connectedTo("P1");
        // Disconnect closes the JCAPI connection, so the later print click finds none and only
        // toasts.
        activity.findViewById(R.id.btn_disconnect).performClick();
        assertEquals("已配对", status(activity, "P1"));
        activity.findViewById(R.id.btn_print_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printLabelPrintsTheIntentContent() throws Exception {
        PrinterActivity activity = connectedTo("P1");
        // The connect line is cleared so that printed() starts at this job.
        ShadowLog.clear();
        activity.findViewById(R.id.btn_print_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 70 x 80 at rotation 0 is this screen's label, unlike the module's 30 x 12 at 90. Its
        // single page carries the intent's content as text.
        assertTrue(Printers.printed().contains("job 70.0 x 80.0, rotation 0"));
        assertTrue(Printers.printed().contains("text: Ward 3, bed 12"));
        assertTrue(Printers.printed().contains("job ended after 1 page(s)"));
        assertEquals("打印完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void abnormalResponsesBelowEightEndTheJob() throws Exception {
        PrinterActivity activity = connectedTo("P1");
        // The error path is reached by calling the activity's PrintCallback directly, taken from
        // its private field. Renaming mPrintCallback breaks this test.
        Field field = PrinterActivity.class.getDeclaredField("mPrintCallback");
        field.setAccessible(true);
        PrintCallback callback = (PrintCallback) field.get(activity);
        ShadowLog.clear();
        // Code 8 only toasts and leaves the log empty, so no job is ended. Code 7, below 8, ends
        // the job after 0 pages.
        callback.onAbnormalResponse(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("产生其他异常", ShadowToast.getTextOfLatestToast());
        assertTrue(Printers.printed().isEmpty());

        callback.onAbnormalResponse(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("产生打印异常", ShadowToast.getTextOfLatestToast());
        assertTrue(Printers.printed().contains("job ended after 0 page(s)"));
    }

    @Test
    public void aclDisconnectResetsAConnectedRowFromItsBondState() throws Exception {
        PrinterActivity activity = connectedTo("P1");
        // The disconnect names A. The row drops from connected back to its bond state, which is
        // paired because A is bonded.
        activity.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(A)));
        assertEquals("已配对", status(activity, "P1"));
    }
}

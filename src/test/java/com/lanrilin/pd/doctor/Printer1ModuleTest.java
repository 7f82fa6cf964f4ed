/*
 * Checks Printer1Module through the calls JS makes: search and device list, connect by row index,
 * and print. Each test gets a fresh resumed React context and module, with Bluetooth on and
 * location granted. After each test, the printer the module holds is closed through reflection so
 * that no connection carries into the next one. search() is the shared setup the later tests build
 * on, because connect takes indexes into the list it produces.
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
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.gengcon.www.jcprintersdk.JCAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class)
public class Printer1ModuleTest {
    /**
     * A is bonded and B is only discovered in search(), so they end up at indexes 0 and 1.
     */
    private static final String A = "00:11:22:33:44:01";
    private static final String B = "00:11:22:33:44:02";

    private ReactApplicationContext context;
    private Printer1Module module;

    @Before
    public void startModule() {
        Printers.readyToSearch();
        context = Printers.resumedReactContext();
        module = (Printer1Module) new Printer1Package().createNativeModules(context).get(0);
    }

    @After
    public void closePrinter() throws Exception {
        // JCAPI keeps its connection in a single static instance. Without this close, a connection
        // opened in one test could still be open in the next. Renaming the mPrinter field breaks
        // this step.
        Field printer = Printer1Module.class.getDeclaredField("mPrinter");
        printer.setAccessible(true);
        ((JCAPI) printer.get(module)).close();
    }

    /** Searches with A bonded, a bonded non-printer, and B discovered; hands back what JS gets. */
    private List<Object> search() throws Exception {
        // The second bonded device is not of PRINTER_CLASS, so it must be left out of what JS
        // gets.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(
                Printers.device(A, "P1", PRINTER_CLASS, BOND_BONDED),
                Printers.device("00:11:22:33:44:09", "Headset", 1028, BOND_BONDED))));
        module.searchBluetoothDevice();
        shadowOf(Looper.getMainLooper()).idle();
        // Sent only after the idle(), so the search's permission callback has already run.
        context.sendBroadcast(Printers.broadcast(BluetoothDevice.ACTION_FOUND, Printers.device(B, "P2", PRINTER_CLASS, BOND_NONE)));
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> addresses = new ArrayList<>();
        // The callback fills the list before getDeviceList returns; otherwise search() would hand
        // back an empty list.
        module.getDeviceList(args -> addresses.addAll(((ReadableArray) args[0]).toArrayList()));
        return addresses;
    }

    @Test
    public void searchHandsBackBondedPrintersBeforeDiscoveredOnes() throws Exception {
        // Bonded A comes first and discovered B second; the bonded non-printer does not appear.
        assertEquals(Arrays.asList(A, B), search());
    }

    @Test
    public void connectOpensAPairedRowAndPairsAnUnpairedOne() throws Exception {
        search();
        // Row 0 is bonded A, so connecting opens the printer at once, and the JCAPI log records
        // the connection.
        module.connect(0);
        assertTrue(Printers.printed().contains("connected to " + A));

        // getRemoteDevice hands back the same object that Printers.device configured during
        // search(), so this shadow belongs to the device the module bonds.
        BluetoothDevice unpaired = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(B);
        // setCreatedBond(true) makes createBond on this shadow return true, the path that ends in
        // the toast asserted below.
        shadowOf(unpaired).setCreatedBond(true);
        module.connect(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始配对", ShadowToast.getTextOfLatestToast());
        // Sent ordered, with no receiver permission. The module's reply is checked through the PIN
        // stored on the shadow.
        context.sendOrderedBroadcast(Printers.broadcast(BluetoothDevice.ACTION_PAIRING_REQUEST, unpaired), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("0000".getBytes(), shadowOf(unpaired).getPin());
    }

    @Test
    public void printSendsTheFiveQrCodesPageByPageOnlyWhenConnected() throws Exception {
        // With nothing connected, print only toasts; the idle() lets the posted toast appear.
        module.print("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());

        search();
        module.connect(0);
        // Clearing the log drops the earlier connect line, so printed() holds only this job.
        ShadowLog.clear();
        module.print("");
        shadowOf(Looper.getMainLooper()).idle();
        // The module's label is 30 x 12 at rotation 90. Each QR code gets its own page, and the
        // job ends once, after all five.
        assertEquals(Arrays.asList("job 30.0 x 12.0, rotation 90",
                "page 1", "qr code: PHP", "page 2", "qr code: Java", "page 3", "qr code: Python",
                "page 4", "qr code: C", "page 5", "qr code: C++", "job ended after 5 page(s)"), Printers.printed());
        assertEquals("打印完成", ShadowToast.getTextOfLatestToast());
    }
}

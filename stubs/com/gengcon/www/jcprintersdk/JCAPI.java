/*
 * Stand-in for the JingChen label printer SDK and the printer behind it (neither can be had here).
 * It keeps one connection, reports connecting and closing through the Callback, logs what each
 * page draws under the tag "JCAPI", and reports a committed page's progress and completion
 * through the PrintCallback it is given.
 */
package com.gengcon.www.jcprintersdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.gengcon.www.jcprintersdk.callback.Callback;
import com.gengcon.www.jcprintersdk.callback.PrintCallback;

public class JCAPI {
    private static final String TAG = "JCAPI";
    private static JCAPI sInstance;

    private Callback mCallback;
    private String mConnectedAddress;
    private int mPrintedPages;

    private JCAPI() {
    }

    /**
     * One instance for the app; the latest callback gets the reports.
     */
    public static synchronized JCAPI getInstance(Callback callback) {
        if (sInstance == null) {
            sInstance = new JCAPI();
        }
        sInstance.mCallback = callback;
        return sInstance;
    }

    /**
     * Connects to the printer at a valid Bluetooth address: 0 on success, -1 otherwise.
     */
    public int openPrinterByAddress(Application application, String address, int connectionType) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return -1;
        }
        mConnectedAddress = address;
        Log.i(TAG, "connected to " + address);
        mCallback.onConnectSuccess(address, connectionType);
        return 0;
    }

    /**
     * 0 while a printer is connected, -1 otherwise.
     */
    public int isConnection() {
        return mConnectedAddress != null ? 0 : -1;
    }

    public void close() {
        if (mConnectedAddress == null) {
            return;
        }
        Log.i(TAG, "disconnected from " + mConnectedAddress);
        mConnectedAddress = null;
        mCallback.onDisConnect();
    }

    public void startJob(double width, double height, int rotation) {
        mPrintedPages = 0;
        Log.i(TAG, "job " + width + " x " + height + ", rotation " + rotation);
    }

    public void startPage() {
        Log.i(TAG, "page " + (mPrintedPages + 1));
    }

    public void drawText(String text, double x, double y, double width, double height, double fontSize,
                         double letterSpacing, double lineSpacing, byte fontStyle, int horizontalAlignment,
                         int verticalAlignment, boolean autoReturn, String fontFamily) {
        Log.i(TAG, "text: " + text);
    }

    public void drawQrCode(String data, double x, double y, double size, int rotation) {
        Log.i(TAG, "qr code: " + data);
    }

    public void endPage() {
    }

    /**
     * Prints the page drawn since startPage, then reports progress and the page's completion.
     */
    public void commitJob(int pages, int copies, int density, PrintCallback printCallback) {
        mPrintedPages++;
        printCallback.onPrintProgress(mPrintedPages);
        printCallback.onPrintPageCompleted();
    }

    public void endJob() {
        Log.i(TAG, "job ended after " + mPrintedPages + " page(s)");
    }
}

/*
 * Bridges JavaScript to a native screen: React Native calls showPrinter with a map holding a
 * content string and a whiteList array, and the module copies both into an Intent and starts
 * PrinterActivity from the activity currently shown. getName supplies the name under which
 * JavaScript finds this module.
 */
package com.lanrilin.pd.doctor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.gengcon.www.jcprintersdk.JCAPI;
import com.gengcon.www.jcprintersdk.callback.PrintCallback;

import java.util.ArrayList;
import java.util.List;

public class PrinterModule extends ReactContextBaseJavaModule {

  /**
   * Static, so every instance shares the context stored by the most recent construction.
   */
  private static Context mContext;
  private BluetoothAdapter mBluetoothAdapter; // 蓝牙适配器
  private List<PrintDeviceInfo> mPrintDeviceInfoList;

  private PrinterInfoAdapter mPrinterInfoAdapter;
  private BroadcastReceiver mReceiver;
  IntentFilter mFilter;
  private int mPrintDataLength;
  private int mPrintDataPosition;
  private String[] mPrintData;

  private boolean printCompleted;

  private static final String TAG = "printerModule";
  private int mLastState = 0;
  private int mLastConnectSuccessItemPosition;
  private String mLastConnectSuccessDeviceName;

  private List<String> mDeviceAddressList;
  private JCAPI mPrinter;
  private PrintCallback mPrintCallback;
  private Toast mToast;

  public PrinterModule(ReactApplicationContext context) {
    super(context);

    mContext = context;
  }

  @ReactMethod
  public void showPrinter(ReadableMap params) {

    ReactApplicationContext context = getReactApplicationContext();
    Intent intent = new Intent(context, PrinterActivity.class);
    intent.putExtra("content", params.getString("content"));
    ArrayList<String> list = new ArrayList<>();
    // Each entry is turned into text with toString, so a JavaScript number such as 5 arrives as a
    // Double and becomes "5.0".
    for (Object obj : params.getArray("whiteList").toArrayList()) {
      list.add(obj.toString());
    }
    intent.putStringArrayListExtra("whiteList", list);
    // Starts the screen on top of whatever activity React Native currently shows.
    context.getCurrentActivity().startActivity(intent);

  }

  @Override
  public String getName() {
    // JavaScript looks the module up under this exact string.
    return "PrinterModule";
  }
}

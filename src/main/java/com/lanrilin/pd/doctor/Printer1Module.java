/*
 * Exposes a Bluetooth label printer to React Native under the name PrinterModule. JavaScript calls
 * searchBluetoothDevice to fill a device list, connect to pair or open a printer by list position,
 * and print to send pages. Found, paired and disconnected devices arrive through a registered
 * BroadcastReceiver and update mPrintDeviceInfoList, which mPrinterInfoAdapter displays.
 * mDeviceAddressList holds the same addresses for de-duplication and lookup. Printing is driven by
 * callbacks: each completed page triggers the next entry of mPrintData until the array runs out,
 * and then the job ends.
 */
package com.lanrilin.pd.doctor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.gengcon.www.jcprintersdk.JCAPI;
import com.gengcon.www.jcprintersdk.callback.Callback;
import com.gengcon.www.jcprintersdk.callback.PrintCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

// 定义一个继承自ReactContextBaseJavaModule的Printer1Module类，实现打印机模块
public class Printer1Module extends ReactContextBaseJavaModule {

    /**
     * Addresses of the listed printers, added and cleared together with mPrintDeviceInfoList. The
     * contains() checks on it skip duplicates and ignore events for devices that are not listed.
     */
    private List<String> mDeviceAddressList;
    /**
     * Rows shown by mPrinterInfoAdapter. Each row's status is 10 (BOND_NONE), 12 (BOND_BONDED) or
     * 14, and this code assigns 14 only after a successful connection.
     */
    private List<PrintDeviceInfo> mPrintDeviceInfoList;
    private PrinterInfoAdapter mPrinterInfoAdapter;
    /**
     * Printer SDK handle from JCAPI.getInstance, created in initPrint together with the connection
     * callback.
     */
    private JCAPI mPrinter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Entries printed one per page as QR codes. mPrintDataPosition indexes the current entry, and
     * mPrintDataLength caches the array length for the check in onPrintPageCompleted.
     */
    private String[] mPrintData;
    private boolean printCompleted;
    private int mPrintDataLength;
    private int mPrintDataPosition;
    private static final String TAG = "printerModule";
    /**
     * Static, so it holds the context passed to the most recent constructor call. initBroadCast
     * and showToast both use it.
     */
    private static Context mContext;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one.
     */
    private Toast mToast;
    IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Together with mLastConnectSuccessItemPosition, this records the device that last opened
     * successfully, and -1 means none. searchBluetoothDevice matches this name to restore status
     * 14, and processPairedConnect uses the index to reset the old row.
     */
    private String mLastConnectSuccessDeviceName;
    private int mLastConnectSuccessItemPosition;
    private int mLastState = 0;
    /**
     * Address for which this module itself started bonding. processBluetoothPair answers pairing
     * requests only for this address and clears it after one use.
     */
    private String mPendingPairAddress;

    /**
     * 初始化参数
     */
    private void initVariable() {
        // Resets print progress and builds fresh lists. The adapter receives this same list
        // instance, which later code mutates in place rather than replacing.
        printCompleted = false;
        mPrintDataPosition = 0;
        mPrintData = new String[]{"PHP", "Java", "Python", "C", "C++"};
        mPrintDataLength = mPrintData.length;
        mPrintDeviceInfoList = new ArrayList<>();
        mPrinterInfoAdapter = new PrinterInfoAdapter(mPrintDeviceInfoList);
        mDeviceAddressList = new ArrayList<>();
        mLastConnectSuccessItemPosition = -1;
        mLastConnectSuccessDeviceName = "";
        mLastState = 0;
    }

    /**
     * 初始化打印机SDK
     * 主要是为了获取蓝牙适配器和初始化打印机SDK的回调方法
     */
    private void initPrint() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and connect checks for
        // that case.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The connection callback is passed in when the SDK instance is fetched. The print
        // callback is built afterwards and handed over on each commitJob in printPage.
        mPrinter = JCAPI.getInstance(initCallback());
        initPrintCallback();
    }

    /**
     * 初始化打印机SDK的回调方法
     *
     * @return Callback回调方法
     */
    private Callback initCallback() {
        // Only onConnectSuccess does any work. The paper, cover, battery, idle, disconnect and
        // heartbeat notifications are accepted and ignored.
        return new Callback() {
            /**
             * 查询打印机纸张状态方法
             * @param status 纸张状况
             */
            @Override
            public void onPaperStatus(int status) {

            }

            /**
             * 查询打印机开盖状态方法
             * @param status 开盖状态
             */
            @Override
            public void onCoverStatus(int status) {
            }

            /**
             * 查询打印机电量方法
             * @param status
             */
            @Override
            public void onElectricityChange(int status) {
            }

            /**
             * 查询打印机是否空闲状态方法
             * @param status
             */
            @Override
            public void onPrinterIsFree(int status) {

            }

            /**
             * 打印机SDK连接成功方法
             * @param deviceAddress         打印机蓝牙标识MAC地址
             * @param connectStatus         连接状态
             */
            @Override
            public void onConnectSuccess(String deviceAddress, int connectStatus) {
                // Sets the listed row with this address to status 14, and refreshes the list only
                // if the status actually changed. Addresses that are not listed are ignored.
                int status = 14;
                if (mDeviceAddressList.contains(deviceAddress)) {
                    for (PrintDeviceInfo deviceInfo : mPrintDeviceInfoList) {
                        if (deviceInfo.getDeviceAddress().equals(deviceAddress)) {
                            if (deviceInfo.getDeviceStatus() != status) {
                                deviceInfo.setDeviceStatus(status);
                                updateDeviceList();
                            }
                            // Addresses are unique in the list because mDeviceAddressList is
                            // checked before every add, so the first match is the only one.
                            break;
                        }
                    }
                }
            }

            /**
             * 打印机SDK断开连接方法
             */
            @Override
            public void onDisConnect() {
            }

            /**
             * 心跳断开回调
             */
            @Override
            public void onHeartDisConnect() {
            }

        };
    }

    /**
     * 初始化打印机打印回调
     */
    private void initPrintCallback() {
        // Pages are chained: printPage passes this callback to commitJob, and each
        // onPrintPageCompleted prints the next entry. With the five built-in entries, one print
        // call makes five commitJob calls and then one endJob.
        this.mPrintCallback = new PrintCallback() {
            /**
             * 打印进度回调方法
             */
            @Override
            public void onPrintProgress(int finishedCount) {
                // Toast needs a thread with a Looper, so the message is posted to the current
                // activity's UI thread.
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("\u5df2\u6253\u5370\u5230" + finishedCount + "\u9875");
                    }
                });
            }

            /**
             * 当前一页打印结束的回调方法，按顺序继续下一条打印任务
             */
            @Override
            public void onPrintPageCompleted() {
                // The position advances before the bounds check. After page index 4 completes, the
                // position becomes 5, which equals mPrintDataLength, so the job ends instead of
                // printing another page.
                mPrintDataPosition++;
                if (mPrintDataPosition < mPrintDataLength) {
                    printPage(mPrintData[mPrintDataPosition]);
                } else {
                    printCompleted = true;
                    // endJob runs only after the last page, never after each page.
                    endPrint();
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("\u6253\u5370\u5b8c\u6210");
                        }
                    });
                }
            }

            /**
             * 页码接收超时的回调方法
             */
            @Override
            public void onPageNumberReceivingTimeout() {
                // A timeout clears printCompleted but does not call endPrint, so the job stays
                // open.
                printCompleted = false;
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("\u9875\u7801\u63a5\u6536\u8d85\u65f6");
                    }
                });
            }

            /**
             * 打印过程中产生异常的回调方法
             * @param id 异常代号，小于8时结束打印任务
             */
            @Override
            public void onAbnormalResponse(int id) {
                // Codes below 8 end the job. Codes 8 and above only show a different toast and
                // leave the job open. In both cases printCompleted is cleared.
                printCompleted = false;
                if (id < 8) {
                    endPrint();
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("\u4ea7\u751f\u6253\u5370\u5f02\u5e38");
                        }
                    });
                } else {
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("\u4ea7\u751f\u5176\u4ed6\u5f02\u5e38");
                        }
                    });
                }
            }

            /**
             * 用于计算色带的回调方法
             */
            @Override
            public void onRibbonUsed(double cm) {
            }
        };
    }

    /**
     * 用于连接操作
     * @param position 打印机在设备列表中的位置
     */
    @ReactMethod
    public void connect(int position) {
        // Stops any running scan before connecting, and skips this step when the adapter is null.
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
        // position indexes mPrintDeviceInfoList as last built, so an out-of-range value throws
        // IndexOutOfBoundsException.
        PrintDeviceInfo deviceInfo = mPrintDeviceInfoList.get(position);
        String device_address = deviceInfo.getDeviceAddress();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device_address);
        // The route depends on the stored row status, not the live bond state. Status 10 starts
        // bonding, 12 opens the printer, and 14 falls through both branches and does nothing.
        int bondState = deviceInfo.getDeviceStatus();
        mLastState = deviceInfo.getDeviceStatus();
        if (bondState == BluetoothDevice.BOND_NONE) {
            processUnPairConnect(device, bondState);
        } else if (bondState == BluetoothDevice.BOND_BONDED) {
            processPairedConnect(position, deviceInfo, device_address, bondState);
        }
    }

    /**
     * 初始化广播
     */
    private void initBroadCast() {
        //定义广播过滤事件
        this.mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Receiving ACTION_PAIRING_REQUEST lets processBluetoothPair supply the PIN and
        // confirmation itself.
        mFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);// 添加配对请求
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// 添加连接请求
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 添加断开连接请求
        // 定义广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "processBluetoothPair: " + action);
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // 查找到新设备事件
                    processBluetoothFound(device);
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    // 蓝牙配对请求事件
                    processBluetoothPair(device);
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    // 蓝牙连接事件，不做处理
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // 蓝牙断开连接事件
                    processBluetoothDisconnected(device);
                }
            }
        };
        // Registered on the context passed to the constructor, so events can arrive as soon as
        // this line runs, before initPrint has created mPrinter.
        mContext.registerReceiver(mReceiver, mFilter);
    }

    /**
     * 处理配对事件
     *
     * @param device 蓝牙设备
     */
    private void processBluetoothPair(BluetoothDevice device) {
        // Answers only the request for the address that connect chose to bond. Pairing prompts for
        // any other device are left untouched.
        if (device == null) {
            return;
        }
        String device_address = device.getAddress();
        if (device_address == null || !device_address.equals(mPendingPairAddress)) {
            return;
        }
        // Cleared before the ClsUtils calls, so a second request for the same device is not
        // handled again, even if those calls throw.
        mPendingPairAddress = null;
        try {
            ClsUtils.setPin(device.getClass(), device, "0000");
            ClsUtils.setPairingConfirmation(device.getClass(), device, true);
            // abortBroadcast stops the pairing request from passing on to lower-priority
            // receivers, and it has an effect only because this is an ordered broadcast.
            mReceiver.abortBroadcast();
            for (PrintDeviceInfo item : mPrintDeviceInfoList) {
                if (device_address.equals(item.getDeviceAddress())) {
                    // Marking the row paired (12) here sends the next connect for it to
                    // processPairedConnect instead of bonding again.
                    item.setDeviceStatus(BluetoothDevice.BOND_BONDED); // 已配对
                }
            }
            updateDeviceList();
        } catch (Exception e) {
            // If any step throws, the remaining steps are skipped, and the failure is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 处理查找到设备事件
     *
     * @param device 设备
     */
    private void processBluetoothFound(BluetoothDevice device) {
        // Lists a device only if it is new, has a name and reports device class 1664. Any other
        // device is dropped.
        String device_address = device.getAddress();
        String device_name = device.getName();
        int device_class = device.getBluetoothClass().getDeviceClass();
        boolean isPrinter = device_class == 1664;
        if (!mDeviceAddressList.contains(device_address) && device_name != null) {
            if (isPrinter) {
                mDeviceAddressList.add(device_address);
                PrintDeviceInfo printDeviceInfo = null;
                // The two branches cover every bond state, so printDeviceInfo is never null when
                // added. Bonded maps to 12, and anything else, including bonding in progress, maps
                // to 10.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    printDeviceInfo = new PrintDeviceInfo(device.getName(), device_address, BluetoothDevice.BOND_BONDED);
                } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    printDeviceInfo = new PrintDeviceInfo(device.getName(), device_address, BluetoothDevice.BOND_NONE);
                }
                mPrintDeviceInfoList.add(printDeviceInfo);
                updateDeviceList();
            }
        }
    }

    /**
     * 处理连接已断开事件
     *
     * @param device 蓝牙设备
     */
    private void processBluetoothDisconnected(BluetoothDevice device) {
        // Only rows whose status is not 12 are refreshed from the live bond state. For example, a
        // row at 14 whose device is still bonded becomes 12, while a row already at 12 is left
        // alone.
        String device_address = device.getAddress();

        if (mDeviceAddressList.contains(device_address)) {
            for (PrintDeviceInfo deviceInfo : mPrintDeviceInfoList) {
                if (deviceInfo.getDeviceAddress().equals(device_address)) {
                    if (deviceInfo.getDeviceStatus() != BluetoothDevice.BOND_BONDED) {
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            deviceInfo.setDeviceStatus(BluetoothDevice.BOND_BONDED);
                        } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            deviceInfo.setDeviceStatus(BluetoothDevice.BOND_NONE);
                        }
                        updateDeviceList();
                    }
                    break;
                }
            }
        }
    }

    private void updateDeviceList() {
        // Posts the adapter refresh to the activity's UI thread, so the method can be called from
        // any thread as long as an activity is current.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPrinterInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 处理未配对设备的连接
     *
     * @param device    蓝牙设备
     * @param curStatus 蓝牙当前状态
     */
    private void processUnPairConnect(BluetoothDevice device, int curStatus) {
        try {
            // The pending address is set before createBond so that a pairing request arriving
            // during the call is still recognised. It is cleared again if ClsUtils returns false.
            mPendingPairAddress = device.getAddress();
            boolean bondStarted = ClsUtils.createBond(device.getClass(), device);
            if (!bondStarted) {
                mPendingPairAddress = null;
            }
            if (bondStarted) {
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("\u5f00\u59cb\u914d\u5bf9");
                    }
                });
            } else {
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("\u914d\u5bf9\u5931\u8d25");
                    }
                });
            }
        } catch (Exception e) {
            // If createBond throws, mPendingPairAddress stays set and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * 处理已配对设备的连接
     *
     * @param position
     * @param deviceInfo
     * @param device_address
     * @param curStatus      配对状态 10：未配对；12：已配对
     */
    private void processPairedConnect(int position, PrintDeviceInfo deviceInfo, String device_address, int curStatus) {
        // Opens the printer through the SDK with the application context. Only a return of 0
        // counts as success, and any other value leaves every row unchanged.
        int openPrinterRet = mPrinter.openPrinterByAddress(getCurrentActivity().getApplication(), device_address, 0);

        if (openPrinterRet == 0) {
            // At most one row shows 14 at a time. For example, connecting position 3 after
            // position 1 sets row 1 back to 12, sets row 3 to 14, and stores 3.
            if (mLastConnectSuccessItemPosition != -1) {
                mPrintDeviceInfoList.get(mLastConnectSuccessItemPosition).setDeviceStatus(BluetoothDevice.BOND_BONDED);
            }
            deviceInfo.setDeviceStatus(14);
            mLastConnectSuccessItemPosition = position;
            mLastConnectSuccessDeviceName = deviceInfo.getDeviceName();
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPrinterInfoAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @ReactMethod
    public void searchBluetoothDevice() {
        // Scanning requires runtime permission for the location group. If Bluetooth is off or the
        // permission is denied, the method only shows a toast.
        if (mBluetoothAdapter.isEnabled()) {
            AndPermission.with(getCurrentActivity())
                    .runtime()
                    .permission(Permission.Group.LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            //配对
                            mPrintDeviceInfoList.clear();
                            mDeviceAddressList.clear();
                            getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reset here because the list was just cleared, and an old
                                    // index would point at the wrong row.
                                    mLastConnectSuccessItemPosition = -1;
                                    // Bonded printers are read directly from the adapter. Unbonded
                                    // ones are added later through ACTION_FOUND broadcasts after
                                    // startDiscovery.
                                    final Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                                    if (pairedDevices.size() > 0) {
                                        for (BluetoothDevice device : pairedDevices) {
                                            String device_address = device.getAddress();
                                            String device_name = device.getName();
                                            int device_class = device.getBluetoothClass().getDeviceClass();
                                            boolean isPrinter = device_class == 1664;
                                            if (!mDeviceAddressList.contains(device_address) && device_name != null) {
                                                if (isPrinter) {
                                                    mDeviceAddressList.add(device_address);
                                                    PrintDeviceInfo printDeviceInfo;
                                                    // A bonded printer whose name matches the last
                                                    // successful connection gets 14 only if isConnection
                                                    // returns 0. Otherwise it shows 12, like every other
                                                    // bonded printer.
                                                    if (!mLastConnectSuccessDeviceName.isEmpty() && mLastConnectSuccessDeviceName.equals(device_name)) {
                                                        if (mPrinter.isConnection() == 0) {
                                                            printDeviceInfo = new PrintDeviceInfo(device.getName(), device.getAddress(), 14);
                                                        } else {
                                                            printDeviceInfo = new PrintDeviceInfo(device.getName(), device.getAddress(), BluetoothDevice.BOND_BONDED);
                                                        }
                                                    } else {
                                                        printDeviceInfo = new PrintDeviceInfo(device.getName(), device.getAddress(), BluetoothDevice.BOND_BONDED);
                                                    }

                                                    mPrintDeviceInfoList.add(printDeviceInfo);
                                                }
                                            }
                                        }
                                    }
                                    mPrinterInfoAdapter.notifyDataSetChanged();
                                }
                            });
                            mBluetoothAdapter.startDiscovery();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Toast.makeText(getCurrentActivity(), "\u8bf7\u5f00\u542f\u4f4d\u7f6e\u6743\u9650,\u7528\u4e8e\u641c\u7d22\u84dd\u7259\u8bbe\u5907", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .start();
        } else {
            Toast.makeText(getCurrentActivity(), "\u8bf7\u5f00\u542f\u84dd\u7259", Toast.LENGTH_SHORT).show();
        }
    }

    private void initEvent() {
    }


    /**
     * 打印回调
     */
    private PrintCallback mPrintCallback;

    /**
     * 构造函数
     *
     * @param reactContext
     */
    public Printer1Module(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // initVariable must run first, because the receiver registered in initBroadCast and the
        // SDK callback from initPrint both read the lists it creates.
        initVariable();
        initBroadCast();
        initPrint();
        initEvent();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, which differs from the class name.
        return "PrinterModule";
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Releases the receiver that initBroadCast registered, so a torn-down module stops
        // receiving Bluetooth events.
        getReactApplicationContext().unregisterReceiver(mReceiver);
    }

    @ReactMethod
    public void print(String data) {
        // Printing requires isConnection to return 0. The first page is sent here, and
        // onPrintPageCompleted sends the rest.
        printCompleted = false;
        // 判断是否连接打印机
        if (mPrinter.isConnection() == 0) {
            // 从第一条数据开始
            mPrintDataPosition = 0;
            // 开始打印任务
            startPrint();
            // 打印一页
            printPage(mPrintData[mPrintDataPosition]);
        } else {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("\u6253\u5370\u673a\u672a\u8fde\u63a5");
                }
            });
        }
    }

    @ReactMethod
    public void getDeviceList(com.facebook.react.bridge.Callback successCallback) {
        // Returns only the addresses, in the order they were added, through a single callback
        // invocation. An empty list yields an empty array.
        final WritableArray deviceAddresses = Arguments.createArray();
        for (String item : mDeviceAddressList) {
            deviceAddresses.pushString(item);
        }
        successCallback.invoke(deviceAddresses);
    }

    private void endPrint() {
        mPrinter.endJob();
    }

    private void startPrint() {
        // Opens one SDK job per print call. endPrint closes it after the last page or after an
        // error code below 8.
        mPrinter.startJob(30.0, 12.0, 90);
    }

    private void printPage(String data) {
        // Each page is its own start, draw and end sequence, followed by a commitJob call that
        // carries mPrintCallback.
        mPrinter.startPage();
        mPrinter.drawQrCode(data,2,2,8,0);
        mPrinter.endPage();
        mPrinter.commitJob(1, 1, 3, mPrintCallback);
    }

    private void showToast(String message) {
        // Cancelling the previous toast first keeps rapid messages, such as per-page progress,
        // from piling up.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

}

/*
 * Lets the user find whitelisted Bluetooth label printers, pair with or connect to one, and print
 * a text label on it. onCreate binds the views and then runs the init steps in a fixed order,
 * because later steps use objects that earlier ones build. A search first lists bonded devices
 * that pass the filters, then starts discovery, whose ACTION_FOUND broadcasts add more rows;
 * mPrintDeviceInfoList and mDeviceAddressList grow together, and the adapter renders the former.
 * Tapping a row either starts bonding or opens the printer through JCAPI and marks the row with
 * status 14, which the adapter shows as connected. Printing runs a job of one page, and
 * mPrintCallback reports progress and completion.
 */
package com.lanrilin.pd.doctor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.gengcon.www.jcprintersdk.JCAPI;
import com.gengcon.www.jcprintersdk.callback.Callback;
import com.gengcon.www.jcprintersdk.callback.PrintCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrinterActivity extends AppCompatActivity {
    private static final String TAG = "PrinterActivity";
    /**
     * Package-visible so PrinterActivity$$ViewBinder can assign them; they stay null until
     * ButterKnife.bind runs in onCreate.
     */
    Button btnSearch;
    Button btnDisconnect;
    RecyclerView rlDevice;
    Button btnPrintLabel;

    private List<PrintDeviceInfo> mPrintDeviceInfoList;//可用设备信息List
    private List<String> mWhiteList;//白名单 存放可使用的打印机的名字
    /**
     * An address is added only together with its row, so contains() serves both as the duplicate
     * check and as the filter for broadcasts about devices that are not listed.
     */
    private List<String> mDeviceAddressList;//可用设备信息地址List
    private int mLastState = 0;//标记 点击连接

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The SDK printer object that every connect, close, status and print call goes through.
     */
    private JCAPI mPrinter;
    private BroadcastReceiver mReceiver;
    private PrinterInfoAdapter mPrinterInfoAdapter;
    /**
     * Index into mPrintDeviceInfoList, or -1 when no row is marked connected; a search resets it
     * to -1 because it clears the list this index points into.
     */
    private int mLastConnectSuccessItemPosition;//上一个已连接上的位置
    private String mLastConnectSuccessDeviceName;//上一个已连接上的设备
    /**
     * Set when this activity starts bonding and cleared once the pairing request for that address
     * is answered, so pairing requests for other devices are left to the system.
     */
    private String mPendingBondAddress;//本应用发起配对的设备地址

    private Map<String, Object> mPrinterData;
    /**
     * Stays 0 in the code shown, so printLabel always takes mPrintData[0].
     */
    private int mPrintDataPosition;//要打印的数据的下标
    private String[] mPrintData;
    private int mPrintDataLength;//要打印的数据的长度
    private Toast mToast;
    private boolean printCompleted;

    IntentFilter mFilter;

    private PrintCallback mPrintCallback;

    private String mPrinterContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_activity);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Order matters: initView needs the lists that initVariable creates, and initEvent attaches
     * listeners to mPrinterInfoAdapter and uses mPrinter, which initView and initPrint create.
     */
    private void init() {
        initVariable();
        initView();
        initBroadCast();
        initPrint();
        initEvent();
    }

    private void showToast(String msg){
        // Cancelling the previous toast lets a new message replace the old one instead of waiting
        // behind it.
        if (mToast!=null) mToast.cancel();
        mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    private void initVariable() {
        printCompleted = false;
        mPrintDataPosition = 0;
        mPrintData = new String[]{"PHP"};//待打印的数据
        mPrintDataLength = mPrintData.length;
        getPrinterData();
        mPrintDeviceInfoList = new ArrayList<>();
        mDeviceAddressList = new ArrayList<>();
        // -1 means nothing is connected yet; the disconnect button and processPairedConnect both
        // test for this value.
        mLastConnectSuccessItemPosition = -1;
        mLastConnectSuccessDeviceName = "";
        mLastState = 0;
        Intent intent = getIntent();
        // The whitelist comes only from the launching intent. Without it, no printer is listed.
        mWhiteList = new ArrayList<>();
        if (intent.getStringArrayListExtra("whiteList") != null) {
            mWhiteList = intent.getStringArrayListExtra("whiteList");
        }
    }

    private void initView() {
        // The adapter keeps this same list instance, so later add and clear calls appear after
        // notifyDataSetChanged; replacing the list with a new object would detach it from the
        // view.
        mPrinterInfoAdapter = new PrinterInfoAdapter(mPrintDeviceInfoList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rlDevice.setLayoutManager(linearLayoutManager);
        rlDevice.setAdapter(mPrinterInfoAdapter);
    }

    private void initBroadCast() {

        // One receiver handles discovery results, pairing requests and ACL link changes;
        // ACTION_ACL_CONNECTED is matched, but its branch does nothing.
        mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//ACTION_ACL_CONNECTED 建立蓝牙连接，配对的同时
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//ACTION_ACL_DISCONNECTE 断开蓝牙连接，取消配对的同时
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, "processBluetoothPair: " + action);
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    //搜索到一个对象
                    processBluetoothFound(device);
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    //发出配对请求
                    processBluetoothPair(device);
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    //设备连接成功
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    //设备断开连接
                    processBluetoothDisconnected(device);
                }
            }
        };
        // Registered here and unregistered only in onDestroy, so broadcasts are handled for the
        // activity's whole lifetime, not just while it is visible.
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * Answers a pairing request only for the device this activity asked to bond with and that is
     * listed; any other request returns untouched. On success it supplies the PIN and the
     * confirmation through ClsUtils, stops further delivery of the ordered pairing broadcast, and
     * marks the row as bonded.
     */
    private void processBluetoothPair(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        String address = device.getAddress();
        if (address == null || !address.equals(mPendingBondAddress) || !mDeviceAddressList.contains(address)) {
            return;
        }
        // Cleared before the attempt, so a bonding request is answered at most once, even if
        // setPin throws.
        mPendingBondAddress = null;
        try {
            ClsUtils.setPin(device.getClass(), device, "0000");
            ClsUtils.setPairingConfirmation(device.getClass(), device, true);
            mReceiver.abortBroadcast();
            for (PrintDeviceInfo printDeviceInfo : mPrintDeviceInfoList) {
                if (address.equals(printDeviceInfo.getDeviceAddress())) {
                    printDeviceInfo.setDeviceStatus(BluetoothDevice.BOND_BONDED);
                }
            }
            updateDeviceList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //    刷新RecycleView
    private void updateDeviceList() {
        // Posted to the UI thread so this can be called from any thread, including SDK callbacks;
        // RecyclerView adapters must be notified on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPrinterInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds a discovered device only if its address is new, it has a name, its device class equals
     * 1664 and its name is in the whitelist. For example, a second ACTION_FOUND for the same
     * address is dropped by the address check.
     */
    private void processBluetoothFound(BluetoothDevice device) {
        String address = device.getAddress();
        String name = device.getName();
        boolean isPrinter = false;
        if (device.getBluetoothClass().getDeviceClass() == 1664) {
            isPrinter = true;
        } else {
            isPrinter = false;
        }
        if (!mDeviceAddressList.contains(address) && name != null && isPrinter && mWhiteList.contains(name)) {
            mDeviceAddressList.add(address);//记录搜索到的设备地址 作为搜索重复标记
            PrintDeviceInfo printDeviceInfo = null;
            // Only two statuses are recorded, so a device that is still bonding is listed as
            // unpaired.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                printDeviceInfo = new PrintDeviceInfo(device.getName(), address, BluetoothDevice.BOND_BONDED);
            } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                printDeviceInfo = new PrintDeviceInfo(device.getName(), address, BluetoothDevice.BOND_NONE);
            }
            mPrintDeviceInfoList.add(printDeviceInfo);
            updateDeviceList();
        }
    }

    /**
     * When a link drops, refreshes the row's status from the device's current bond state, unless
     * the row already shows as bonded. A row at status 14 (connected) therefore falls back to
     * bonded or to none here.
     */
    private void processBluetoothDisconnected(BluetoothDevice device) {
        String address = device.getAddress();
        if (mDeviceAddressList.contains(address)) {
            for (PrintDeviceInfo printDeviceInfo : mPrintDeviceInfoList) {
                if (printDeviceInfo.getDeviceAddress().equals(address)) {
                    if (printDeviceInfo.getDeviceStatus() != BluetoothDevice.BOND_BONDED) {//已配对的不做处理
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            printDeviceInfo.setDeviceStatus(BluetoothDevice.BOND_BONDED);
                        } else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            printDeviceInfo.setDeviceStatus(BluetoothDevice.BOND_NONE);
                        }
                        updateDeviceList();
                    }
                    // Addresses are unique in the list, so the first match is the only one.
                    break;
                }
            }
        }
    }

    private void initPrint() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // initPrintCallback must run before any print, because commitJob passes mPrintCallback.
        mPrinter = JCAPI.getInstance(initCallback());
        initPrintCallback();
    }

    //    调用SDK 建立JCAPI单例
    private Callback initCallback() {
        return new Callback() {
            @Override
            public void onPrinterIsFree(int status) {
            }

            @Override
            public void onElectricityChange(int status) {
            }

            @Override
            public void onPaperStatus(int status) {
            }

            @Override
            public void onConnectSuccess(String deviceAddress, int connectStatus) {//已连接上
                // Marks the matching listed row with status 14 and refreshes the list only when
                // the status actually changed; unlisted addresses are ignored.
                if (mDeviceAddressList.contains(deviceAddress)) {
                    for (PrintDeviceInfo printDeviceInfo : mPrintDeviceInfoList) {
                        if (printDeviceInfo.getDeviceAddress().equals(deviceAddress)) {
                            if (printDeviceInfo.getDeviceStatus() == 14) {
                                break;
                            } else {
                                printDeviceInfo.setDeviceStatus(14);
                                updateDeviceList();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onDisConnect() {//收到信息 打印机已断开
            }

            @Override
            public void onHeartDisConnect() {//收到信息 打印机已断开
            }

            @Override
            public void onCoverStatus(int status) {
            }
        };
    }

    //    打印回调函数
    private void initPrintCallback() {
        mPrintCallback = new PrintCallback() {
            @Override
            public void onPrintProgress(int finishedCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("已打印到" + finishedCount + "页");
                    }
                });
            }

            @Override
            public void onPrintPageCompleted() {//打印完成
                // Each job holds one page, so the job is ended as soon as that page completes.
                printCompleted = true;
                endPrint();
                if (printCompleted) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("打印完成");
                        }
                    });
                }
            }

            @Override
            public void onPageNumberReceivingTimeout() {//接收页码超时
                // A timeout only resets the flag and shows a toast; the job is not ended here.
                printCompleted = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("页码接收超时");
                    }
                });
            }

            @Override
            public void onAbnormalResponse(int id) {//打印异常
                printCompleted = false;
                // Response ids below 8 end the job before reporting a print error; higher ids only
                // show a generic message and leave the job open.
                if (id < 8) {
                    endPrint();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("产生打印异常");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("产生其他异常");
                        }
                    });
                }
            }

            @Override
            public void onRibbonUsed(double cm) {
            }
        };
    }

    private void initEvent() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBluetoothDevice();
            }
        });

        // A row click passes the adapter position straight to connect, which uses it as an index
        // into mPrintDeviceInfoList.
        mPrinterInfoAdapter.setOnItemClickListener(new PrinterInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                connect(position);
            }
        });
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the SDK connection and, if a row was marked connected, shows that row as
                // bonded again.
                mPrinter.close();
                if (mLastConnectSuccessItemPosition != -1) {
                    mPrintDeviceInfoList.get(mLastConnectSuccessItemPosition).setDeviceStatus(BluetoothDevice.BOND_BONDED);
                    updateDeviceList();
                }
            }
        });
        btnPrintLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printLabel();
            }
        });
    }


    /**
     * Discovery is cancelled first. Then the row's recorded status picks the path: BOND_NONE
     * starts bonding and BOND_BONDED opens the printer, while a row already at 14 matches neither
     * branch, so tapping a connected printer does nothing.
     */
    private void connect(int position) {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        PrintDeviceInfo printDeviceInfo = mPrintDeviceInfoList.get(position);
        String address = printDeviceInfo.getDeviceAddress();//获取设备地址
        // The address comes from the listed row, so the device object is built without waiting for
        // discovery.
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);//用地址获得设备
        int deviceStatus = printDeviceInfo.getDeviceStatus();
        mLastState = printDeviceInfo.getDeviceStatus();//先标记点击之前的状态
        if (deviceStatus == BluetoothDevice.BOND_NONE) {
            processUnPairConnect(remoteDevice, deviceStatus);
        } else if (deviceStatus == BluetoothDevice.BOND_BONDED) {
            processPairedConnect(position, printDeviceInfo, address, deviceStatus);
        }
    }

    /**
     * Stores the address before bonding so that processBluetoothPair answers only this device's
     * pairing request. If createBond returns false, a failure toast is shown, and the row stays
     * unpaired until a pairing or disconnect broadcast updates it.
     */
    private void processUnPairConnect(BluetoothDevice remoteDevice, int deviceStatus) {
        //未配对时先发起配对
        try {
            mPendingBondAddress = remoteDevice.getAddress();
            boolean bondStarted = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
            if (bondStarted) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("开始配对");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("配对失败");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An openPrinterByAddress result of 0 counts as success. Only then is the row that was
     * connected before set back to bonded, this row set to 14, and its position and name stored; a
     * non-zero result changes nothing.
     */
    private void processPairedConnect(int position, PrintDeviceInfo printDeviceInfo, String address, int deviceStatus) {
        if (mPrinter.openPrinterByAddress(getApplication(), address, 0) == 0) {//连接成功
            if (mLastConnectSuccessItemPosition != -1) {
                mPrintDeviceInfoList.get(mLastConnectSuccessItemPosition).setDeviceStatus(BluetoothDevice.BOND_BONDED);//先把已连接的状态改为已配对
            }
            printDeviceInfo.setDeviceStatus(14);
            mLastConnectSuccessItemPosition = position;//记录连接成功的机器所在列表的位置

            // The stored name lets a later search keep this printer shown as connected while the
            // SDK still reports a connection.
            mLastConnectSuccessDeviceName = printDeviceInfo.getDeviceName();//记录连接成功的机器的名字

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPrinterInfoAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Requires Bluetooth to be on and location permission. The list and the address set are
     * cleared, bonded devices that pass the same filters as processBluetoothFound are listed
     * first, and then discovery starts and adds more rows through ACTION_FOUND.
     */
    private void searchBluetoothDevice() {
//        检测蓝牙是否启用
        if (mBluetoothAdapter.isEnabled()) {
//        检测是否有权限 并在有权限后开始搜索
            AndPermission.with(this)
                    .runtime()
                    .permission(Permission.Group.LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // Clearing both lists together keeps the address duplicate check in
                            // step with the rows.
                            mPrintDeviceInfoList.clear();
                            mDeviceAddressList.clear();//搜索之前先清楚 之前搜索过的 记录的设备地址
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLastConnectSuccessItemPosition = -1;//正在搜索
                                    // Bonded devices are listed with BOND_BONDED status, or with
                                    // 14, without waiting for discovery.
                                    Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                                    if (devices.size() > 0) {
                                        for (BluetoothDevice device : devices) {
                                            String address = device.getAddress();
                                            String name = device.getName();
                                            boolean isPrinter = false;
                                            if (device.getBluetoothClass().getDeviceClass() == 1664) {
                                                isPrinter = true;
                                            } else {
                                                isPrinter = false;
                                            }
                                            if (!mDeviceAddressList.contains(address) && name != null && isPrinter && mWhiteList.contains(name)) {
                                                mDeviceAddressList.add(address);//记录搜索到的设备地址 作为搜索重复标记
                                                PrintDeviceInfo printDeviceInfo = null;
                                                // An isConnection() result of 0 is treated as
                                                // connected, here and in printLabel.
                                                if (!mLastConnectSuccessDeviceName.isEmpty() && mLastConnectSuccessDeviceName.equals(name) && mPrinter.isConnection() == 0) {
                                                    //搜索到的设备名和上次连接上的名字相同且仍处于连接中 则维持已连接的状态
                                                    printDeviceInfo = new PrintDeviceInfo(device.getName(), device.getAddress(), 14);
                                                } else {
                                                    printDeviceInfo = new PrintDeviceInfo(device.getName(), device.getAddress(), BluetoothDevice.BOND_BONDED);
                                                }
                                                mPrintDeviceInfoList.add(printDeviceInfo);
                                            }
                                        }
                                    }
                                    mPrinterInfoAdapter.notifyDataSetChanged();
                                }
                            });
                            // Discovery results for addresses already added from the bonded set
                            // are dropped by the address check in processBluetoothFound.
                            mBluetoothAdapter.startDiscovery();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            Toast.makeText(PrinterActivity.this, "请开启位置权限,用于搜索蓝牙设备", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .start();
        } else {
            // With Bluetooth off, no permission request is made and the list is left as it is.
            Toast.makeText(PrinterActivity.this, "请开启蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    private void getPrinterData() {
    }

    /**
     * Prints only when isConnection() returns 0; the job is opened by startPrint, and then a
     * single page is drawn and committed.
     */
    private void printLabel() {
        printCompleted = false;
        if (mPrinter.isConnection() == 0) {
            startPrint();
            printPage(mPrintData[mPrintDataPosition]);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("打印机未连接");
                }
            });

        }
    }

    private void endPrint() {
        mPrinter.endJob();
    }

    private void startPrint() {
        mPrinter.startJob(7 * 10, 8 * 10, 0);
    }

    /**
     * The text drawn is the launching intent's "content" extra; commitJob then sends the job, and
     * mPrintCallback receives progress and completion.
     */
    private void printPage(String labelContent) {
        mPrinter.startPage();
        mPrinter.drawText(getIntent().getStringExtra("content"), 2, 2, 66, 76, 2.5, 0, 1, (byte) 0, 0, 0, true, "");
        mPrinter.endPage();
        mPrinter.commitJob(1, 1, 3, mPrintCallback);
    }

    private void printPage() {
        mPrinter.startPage();
        mPrinter.drawQrCode("python", 2, 2, 8, 0);
        mPrinter.endPage();
        mPrinter.commitJob(1, 1, 3, mPrintCallback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity rebuilds the device list and resets
        // the connected row position.
        searchBluetoothDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the printer connection, the receiver registered in initBroadCast and any
        // discovery still running.
        mPrinter.close();
        unregisterReceiver(mReceiver);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }
}

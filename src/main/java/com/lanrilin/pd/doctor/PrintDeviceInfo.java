/*
 * Holds one printer row. Only the status can change after construction, so a list can switch a row
 * between paired and connected without replacing it.
 */
package com.lanrilin.pd.doctor;

/**
 * One row of the printer list: the device's name and address, and its status (BOND_NONE 10,
 * BOND_BONDED 12, or 14 for connected).
 */
public class PrintDeviceInfo {
    private String mDeviceName;
    private String mDeviceAddress;
    private int mDeviceStatus;

    public PrintDeviceInfo(String deviceName, String deviceAddress, int deviceStatus) {
        mDeviceName = deviceName;
        mDeviceAddress = deviceAddress;
        mDeviceStatus = deviceStatus;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    /**
     * Stores any int as given; callers keep it to the three values named above.
     */
    public void setDeviceStatus(int deviceStatus) {
        mDeviceStatus = deviceStatus;
    }
}

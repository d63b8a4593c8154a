package com.dravanex.blecenter.base;

import android.text.TextUtils;

/**
 * A device found by a scan. Subclasses fill the fields from the scan result.
 */
public abstract class BaseDevice {

    protected String bluetoothName;
    protected String mac;
    protected int rssi;
    protected String internalModel;
    protected LibraryDeviceType libDeviceType;

    public String getMac() {
        return mac;
    }

    /**
     * A device is valid with a mac and a known device type.
     */
    public boolean checkValid() {
        return !TextUtils.isEmpty(mac) && null != libDeviceType && LibraryDeviceType.NOT_COMPANY != libDeviceType;
    }

}

/*
 * Wraps a BLE scan result as a scale device, but only when VaScaleCheckUtil classifies it as one
 * of three supported scale types. It copies the name, address and signal strength straight from
 * the scan and hands model and extra-field decoding to VaScaleCheckUtil. Because the constructor
 * is private, outside code can only create instances through buildDevice. nowScaleUserCount and
 * vaScaleInfo are left to decodeOtherInfo or to later setter calls.
 */
package com.dravanex.vascale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.vascale.VaScaleCheckUtil;

/**
 * 蓝牙设备
 */
public class VaScaleDevice extends BaseDevice {

    private int nowScaleUserCount;
    private VaScaleInfo vaScaleInfo;

    private VaScaleDevice() {
    }

    /**
     * Returns null for a null scan result and for any other classification, so callers never
     * receive a partly filled device; decodeOtherInfo runs last, after every base field including
     * libDeviceType has been set.
     */
    @SuppressLint("MissingPermission")
    public static VaScaleDevice buildDevice(ScanResult device) {
        if (device == null) {
            return null;
        }
        LibraryDeviceType libDeviceType = VaScaleCheckUtil.checkScaleType(device);
        if (libDeviceType == LibraryDeviceType.VA_SCALE || libDeviceType == LibraryDeviceType.VA_TN_SCALE
                || libDeviceType == LibraryDeviceType.VA_EIGHT_SCALE) {
            VaScaleDevice vaScaleDevice = new VaScaleDevice();
            // On Android getName can return null, and the name is stored exactly as returned.
            vaScaleDevice.bluetoothName = device.getDevice().getName();
            vaScaleDevice.mac = device.getDevice().getAddress();
            vaScaleDevice.rssi = device.getRssi();
            vaScaleDevice.internalModel = VaScaleCheckUtil.decodeInternalModel(device, libDeviceType);
            vaScaleDevice.libDeviceType = libDeviceType;
            VaScaleCheckUtil.decodeOtherInfo(device, vaScaleDevice);
            return vaScaleDevice;
        }
        return null;
    }

    /**
     * isVaTnScale and isVaEightScale compare the type by identity, so a device built as VA_SCALE
     * returns false from both.
     */
    public boolean isVaTnScale() {
        return LibraryDeviceType.VA_TN_SCALE == libDeviceType;
    }

    public boolean isVaEightScale() {
        return LibraryDeviceType.VA_EIGHT_SCALE == libDeviceType;
    }

    public int getNowScaleUserCount() {
        return nowScaleUserCount;
    }

    public void setNowScaleUserCount(int nowScaleUserCount) {
        this.nowScaleUserCount = nowScaleUserCount;
    }

    public VaScaleInfo getVaScaleInfo() {
        return vaScaleInfo;
    }

    public void setVaScaleInfo(VaScaleInfo vaScaleInfo) {
        this.vaScaleInfo = vaScaleInfo;
    }

    /**
     * vaScaleInfo is embedded through its own toString, or as the bare text null when it is unset.
     */
    @Override
    public String toString() {
        return "{\"VaScaleDevice\": {" +
                "\"bluetoothName\": \"" + bluetoothName + '\"' +
                ", \"mac\": \"" + mac + '\"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '\"' +
                ", \"libDeviceType\": \"" + libDeviceType + '\"' +
                ", \"nowScaleUserCount\":" + nowScaleUserCount +
                ", \"vaScaleInfo\":" + vaScaleInfo +
                "}}";
    }

}

/*
 * Classifies a BLE scan result as a company device from its advertisement alone, and logs each
 * rejected device under the caller's tag.
 */
package com.dravanex.blecenter.utils;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.List;

public final class DeviceTypeCheckUtil {

    private static final ParcelUuid COMPANY_SERVICE = ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    private DeviceTypeCheckUtil() {
    }

    /**
     * A scan result is one of the company's devices when its record advertises service 0xFFF0 and
     * carries manufacturer data.
     */
    public static boolean isCompany(ScanResult scanResult, String tag) {
        // A null result, or a result without a scan record, is rejected first and without a log
        // line, before scanResult.getDevice() could be reached.
        ScanRecord record = null == scanResult ? null : scanResult.getScanRecord();
        if (null == record) {
            return false;
        }
        List<ParcelUuid> serviceUuids = record.getServiceUuids();
        SparseArray<byte[]> manufacturerData = record.getManufacturerSpecificData();
        // Both conditions must hold: advertising 0xFFF0 with no manufacturer data gives false, and
        // so does manufacturer data without 0xFFF0.
        boolean isCompany = null != serviceUuids && serviceUuids.contains(COMPANY_SERVICE)
                && null != manufacturerData && manufacturerData.size() > 0;
        if (!isCompany) {
            QNLogger.logInteriorD(tag, "not a company device: " + scanResult.getDevice());
        }
        return isCompany;
    }

}

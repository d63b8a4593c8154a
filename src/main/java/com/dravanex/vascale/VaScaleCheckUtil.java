/*
 * Reads BLE advertisement data to classify a wide-band scale and pull details out of it, always
 * from the first manufacturer-specific entry. checkScaleType picks the library device type from
 * byte 11, decodeInternalModel turns bytes 0 and 1 into a four-character hex code, but only for
 * the three known types, and decodeOtherInfo copies byte 13 into the device's current user count.
 */
package com.dravanex.vascale;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.vascale.constant.VaScaleConstant;
import com.dravanex.vascale.model.VaScaleDevice;

import java.util.List;

/**
 * @Description: 宽频秤辅助工具类(内部使用)
 */
public class VaScaleCheckUtil {

    /**
     * 检测体脂秤设备类型
     */
    public static LibraryDeviceType checkScaleType(ScanResult scanResult) {
        // Anything not matched below, including a null scan result, stays NOT_COMPANY.
        LibraryDeviceType scaleType = LibraryDeviceType.NOT_COMPANY;
        if (null != scanResult) {
            List<ParcelUuid> parcelUuidList = scanResult.getScanRecord().getServiceUuids();
            // The advertisement must list service UUIDs and pass the company check before its
            // manufacturer bytes are read.
            if (null != parcelUuidList && DeviceTypeCheckUtil.isCompany(scanResult, VaScaleConstant.VA_TAG)) {
                SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
                byte[] values = datas.valueAt(0);
                // length > 11 guarantees index 11 exists; a byte there other than 0x51, 0x60 or
                // 0x61 leaves the type NOT_COMPANY.
                if (values != null && values.length > 11) {
                    if (values[11] == (byte) 0x51) {
                        scaleType = LibraryDeviceType.VA_EIGHT_SCALE;
                    } else if (values[11] == (byte) 0x60) {
                        scaleType = LibraryDeviceType.VA_SCALE;
                    } else if (values[11] == (byte) 0x61) {
                        scaleType = LibraryDeviceType.VA_TN_SCALE;
                    }
                }
            }
        }
        return scaleType;
    }

    /**
     * 解码内部号
     */
    public static String decodeInternalModel(ScanResult scanResult, LibraryDeviceType scaleType) {
        String internalModel = ""; // 默认
        // Null or unknown types return the empty default without touching the scan result.
        if (null != scaleType && (scaleType == LibraryDeviceType.VA_SCALE ||
                scaleType == LibraryDeviceType.VA_TN_SCALE || scaleType == LibraryDeviceType.VA_EIGHT_SCALE)) { // 已知类型

            SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
            if (datas != null && datas.size() > 0) {
                byte[] values = datas.valueAt(0);
                if (values != null && values.length > 1) {
                    // Formats the first two bytes as uppercase hex, for example 0x0A and 0xF3 give
                    // "0AF3"; a negative Java byte is printed as its unsigned value, so it still
                    // takes two digits.
                    internalModel = String.format("%02X%02X", values[0], values[1]);
                }
            }
        }
        return internalModel;
    }

    /**
     * 解析广播数据中其他信息(例如：vaScaleDevice 秤的用户存量等)
     */
    public static void decodeOtherInfo(ScanResult scanResult, VaScaleDevice vaScaleDevice) {
        if (null != scanResult && null != vaScaleDevice) {
            try {
                SparseArray<byte[]> datas = scanResult.getScanRecord().getManufacturerSpecificData();
                if (datas != null && datas.size() > 0) {
                    byte[] values = datas.valueAt(0); // todo 有可能有两份数据，如果多设备连接则，取错？？？
                    // At least 14 bytes are needed for index 13; shorter data leaves the device's
                    // count unchanged.
                    if (values != null && values.length > 13) {
                        vaScaleDevice.setNowScaleUserCount(ConvertUtils.byte2Int(values[13]));
                    }
                }
            } catch (Exception e) {
                // Any exception while reading is logged and swallowed, so the device keeps
                // whatever count it had before.
                QNLogger.logE(VaScaleConstant.VA_TAG, "decodeOtherInfo 出错 " + e);
            }
        }
    }
}

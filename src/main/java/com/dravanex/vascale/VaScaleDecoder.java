/*
 * Turns raw scale notification packets into VaScaleInfo and VaScaleData records, choosing the
 * decoder by the opcode in byte 0. decode0x12 stores device info on the VaScaleDevice. Every
 * weight decoder later calls getVaScaleInfo() on that device for the weight ratio and heart-rate
 * support, so an info object must already be set there. Live packets 0x10, 0x15 and 0x16, and
 * history packets 0x23, 0x24 and 0x25, wait in two separate queues until the closing 0x16 or 0x25
 * arrives. That closing call checks the queued count and opcodes, then decodes the set in a fixed
 * first, second, third order. Finished history records gather in a list that only
 * clearStorageDataList empties.
 */
package com.dravanex.vascale;

import com.dravanex.blecenter.abstraction.Decoder;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.vascale.constant.VaScaleConstant;
import com.dravanex.vascale.constant.VaScaleDataType;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleInfo;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds packet state between calls, so what each decode call returns depends on which packets were
 * fed in before it and in what order.
 */
public class VaScaleDecoder implements Decoder {

    /**
     * Holds history packets, 0x23 and 0x24, until decode0x25 takes the whole set. It is cleared
     * when a set completes, when a set fails its checks, and when a new set starts.
     */
    private final ConcurrentLinkedQueue<byte[]> mStorageComposeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Holds live packets, 0x10 and 0x15, until decode0x16 takes the whole set. It is cleared on
     * completion, on a failed check, and when a new set starts.
     */
    private final ConcurrentLinkedQueue<byte[]> mMeasureComposeQueue = new ConcurrentLinkedQueue<>();

    /**
     * Decoded history records gather here across sets. decode0x23 and decode0x25 add to it and
     * hand out copies, but neither empties it, so without clearStorageDataList a later sync
     * returns earlier records again.
     */
    private final List<VaScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<VaScaleData>());

    /**
     * Protected, so decoders are created only by code in this package or by subclasses.
     */
    protected VaScaleDecoder() {
    }

    /**
     * 清空历史数据队列
     */
    public void clearStorageDataList() {
        // Removes finished history records only; history packets still waiting in
        // mStorageComposeQueue stay queued.
        mStorageDataList.clear();
    }

    /**
     * 清空测量数据队列
     */
    public void clearMeasureComposeQueue() {
        // Drops partly gathered 0x10 and 0x15 packets, so a following 0x16 finds too few packets
        // and returns null.
        mMeasureComposeQueue.clear();
    }

    /**
     * 解析设备信息
     *
     * @param value          byte 数组
     * @param vaScaleDevice 秤
     */
    void decode0x12(byte[] value, VaScaleDevice vaScaleDevice) {
        // Reads single bytes at the fixed offsets 2, 9 to 11 and 14 to 16, so the packet must have
        // at least 17 bytes; only byte 17 is optional.
        VaScaleInfo vaScaleInfo = new VaScaleInfo();
        int deviceType = ConvertUtils.byte2Int(value[2]);
        vaScaleInfo.setDeviceType(deviceType);
        int scaleVer = ConvertUtils.byte2Int(value[9]);//体脂秤版本号
        vaScaleInfo.setScaleVer(scaleVer);
        int scaleDivision = ConvertUtils.byte2Int(value[10]);//重量分辨度
        vaScaleInfo.setScaleDivision(scaleDivision);
        int bleVer = ConvertUtils.byte2Int(value[11]);//ble版本号
        vaScaleInfo.setBleVer(bleVer);
        int bleType = ConvertUtils.byte2Int(value[14]);//ble类型
        vaScaleInfo.setBleType(bleType);
        int scaleDivision1 = ConvertUtils.byte2Int(value[15]);
        vaScaleInfo.setScaleDivision1(scaleDivision1);
        int scaleDivision2 = ConvertUtils.byte2Int(value[16]);
        vaScaleInfo.setScaleDivision2(scaleDivision2);
        // A 17-byte packet leaves scaleDivision3 at whatever VaScaleInfo holds by default.
        if (value.length > 17) {
            int scaleDivision3 = ConvertUtils.byte2Int(value[17]);
            vaScaleInfo.setScaleDivision3(scaleDivision3);
        }
        // Attached before logging because the getters logged below, and every later weight
        // decoder, read from this object.
        vaScaleDevice.setVaScaleInfo(vaScaleInfo);
        // Bytes 3 to 8 are gathered in reverse, byte 8 first, before being formatted as a MAC. The
        // MAC is only logged and is not stored on the device.
        byte[] mac = ConvertUtils.objectArrayConvertToByteArray(value[8], value[7], value[6], value[5], value[4], value[3]);
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "Mac: " + ConvertUtils.byte2Mac(mac));
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "DeviceType Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(vaScaleInfo.getDeviceType(), 1, false)));
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "ScaleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(vaScaleInfo.getScaleVer(), 1, false)));
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "BleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(vaScaleInfo.getBleVer(), 1, false)));
        // These lines log values that VaScaleInfo derives from the stored bytes and change no
        // state.
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "重量分辨度: " + vaScaleInfo.getWeightRatio());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "lb重量分辨度: " + vaScaleInfo.getLbWeightRatio());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持斤: " + vaScaleInfo.isSupportJin());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持st+lb: " + vaScaleInfo.isSupportStLb());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持st: " + vaScaleInfo.isSupportSt());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持充电: " + vaScaleInfo.isSupportCharge());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持心率: " + vaScaleInfo.isSupportHeart());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持控制测脂: " + vaScaleInfo.isSupportMeasureFatControl());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持app下发用户识别重量: " + vaScaleInfo.isSupportAppIdentifyWeight());
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "是否支持直接更新用户信息: " + vaScaleInfo.isSupportUpdateUserInfoWithoutVisit());
    }

    /**
     * decode0x10
     *
     * @param value          byte 数组
     * @param vaScaleDevice 秤
     * @return VaScaleData
     */
    VaScaleData decode0x10(byte[] value, VaScaleDevice vaScaleDevice) {
        // Three paths follow: eight-electrode, Tn, and every other scale, and each one reads the
        // status from a different byte.
        if (vaScaleDevice.isVaEightScale()) {
            // Eight-electrode packets put the user at byte 2, the status at byte 3 and the pack
            // number at byte 4. Tn packets keep the user at byte 3 and the status at byte 4.
            int status = value[3];
            int packLength = ConvertUtils.byteLowFourBit2Int(value[4]);
            // A first pack whose status is not 2 is a live reading and is returned at once without
            // touching the queue. For example, status 0 with pack 1 gives a REAL_TIME_WEIGHT
            // record.
            if (status != 2 && packLength == 1) {
                return decodeEightRealTimeData(value, vaScaleDevice);
            }
            // The first of the three 0x10 packets starts a new result, so stale packets are
            // dropped; the packets then pile up until 0x16 arrives.
            if (packLength == 1) {
                mMeasureComposeQueue.clear();
            }
            // Returns null while the set is incomplete; the finished record comes from decode0x16.
            mMeasureComposeQueue.offer(value);
            return null;
        } else if (vaScaleDevice.isVaTnScale()) {
            // Tn scales send one 0x10 per result. Status 2 restarts the queue with this packet;
            // any other status is decoded at once as a live reading.
            int status = value[4];
            if (status != 2) {
                return decodeMeasureFirstData(value, vaScaleDevice);
            }
            mMeasureComposeQueue.clear();
            mMeasureComposeQueue.offer(value);
            return null;
        }
        // Other scales never queue a 0x10, so every packet that reaches here is decoded directly.
        return decodeMeasureFirstData(value, vaScaleDevice);
    }

    /**
     * 解析8电极实时数据
     *
     * @param value
     * @param vaScaleDevice
     * @return
     */
    private VaScaleData decodeEightRealTimeData(byte[] value, VaScaleDevice vaScaleDevice) {
        // A live reading fills only the user, data type, time and weight; impedance and body
        // values stay unset.
        VaScaleData vaScaleData = new VaScaleData();
        int userId = ConvertUtils.byte2Int(value[2]);
        vaScaleData.setUserIndex(userId);
        int type = value[3];
        // A type other than 0 or 1 leaves the data type at the VaScaleData default.
        if (type == 0) {
            vaScaleData.setDataType(VaScaleDataType.REAL_TIME_WEIGHT);
        } else if (type == 1) {
            vaScaleData.setDataType(VaScaleDataType.MEASURING_FAT);
        }
        // Live packets carry no time, so the moment of decoding from
        // ConvertUtils.getCurrentSeconds is used.
        long utc = ConvertUtils.getCurrentSeconds();
        vaScaleData.setMeasureTime(utc);

        // Bytes 5 and 6 are scaled by the weight ratio from the 0x12 info, so the same raw bytes
        // give a different weight on a device with another ratio.
        double weight = ConvertUtils.twoByte2Double(value[5], value[6], vaScaleDevice.getVaScaleInfo().getWeightRatio());
        vaScaleData.setWeight(weight);

        return vaScaleData;
    }

    /**
     * vatn解析第一包数据
     *
     * @param value byte[]
     * @return
     */
    private VaScaleData decodeMeasureFirstData(byte[] value, VaScaleDevice vaScaleDevice) {
        // Serves both live decoding and the first packet of a queued set. When decode0x16 calls
        // it, the packet had status 2, so type 2 yields MEASURE_END.
        VaScaleData vaScaleData = new VaScaleData();
        int userId = ConvertUtils.byte2Int(value[3]);
        vaScaleData.setUserIndex(userId);
        int type = value[4];
        if (type == 0) {
            vaScaleData.setDataType(VaScaleDataType.REAL_TIME_WEIGHT);
        } else if (type == 1) {
            vaScaleData.setDataType(VaScaleDataType.MEASURING_FAT);
        } else if (type == 2) {
            vaScaleData.setDataType(VaScaleDataType.MEASURE_END);
        }
        long utc = ConvertUtils.getCurrentSeconds();
        vaScaleData.setMeasureTime(utc);

        double weight = ConvertUtils.twoByte2Double(value[5], value[6], vaScaleDevice.getVaScaleInfo().getWeightRatio());
        vaScaleData.setWeight(weight);
        // The impedances at bytes 7-8 and 9-10 are read as integers and passed through
        // ConvertUtils.fixResistance. The eight-electrode readings, by contrast, are stored as
        // doubles in 0.1 steps.
        int imp50 = ConvertUtils.twoByte2Int(value[7], value[8]);
        int imp500 = ConvertUtils.twoByte2Int(value[9], value[10]);
        imp50 = ConvertUtils.fixResistance(imp50);
        imp500 = ConvertUtils.fixResistance(imp500);
        vaScaleData.setResistance50(imp50);
        vaScaleData.setResistance500(imp500);
        // 体脂率
        double fat = ConvertUtils.twoByte2Double(value[11], value[12], 0.1);
        vaScaleData.setBodyFatRate(fat);
        // 心率
        if (vaScaleDevice.getVaScaleInfo().isSupportHeart()) {
            // Byte 13 is read only when the 0x12 info reports heart-rate support; otherwise the
            // heart rate stays unset.
            int hr = ConvertUtils.byte2Int(value[13]);
            vaScaleData.setHeartRate(hr);
        }
        return vaScaleData;
    }

    /**
     * decode0x15
     *
     * @param value          byte 数组
     * @param vaScaleDevice 秤
     */
    void decode0x15(byte[] value, VaScaleDevice vaScaleDevice) {
        // Only queues the packet. A 0x15 that arrives without its 0x10 is rejected later by the
        // count and opcode checks in decode0x16.
        mMeasureComposeQueue.offer(value);
    }

    /**
     * decode0x16
     *
     * @param value          byte 数组
     * @param vaScaleDevice 秤
     * @return VaScaleData
     */
    VaScaleData decode0x16(byte[] value, VaScaleDevice vaScaleDevice, VaScaleUser scaleUser) {
        // The closing packet is queued first so the whole set can be counted and checked together.
        mMeasureComposeQueue.offer(value);
        if (vaScaleDevice.isVaEightScale()) {
            // An eight-electrode set must be exactly 0x10, 0x10, 0x10, 0x15, 0x16. If one 0x10 is
            // lost, 4 packets are queued and the whole set is dropped with null.
            if (mMeasureComposeQueue.size() != 5) {
                mMeasureComposeQueue.clear();
                return null;
            }
            byte[] data1 = mMeasureComposeQueue.poll();
            byte[] data2 = mMeasureComposeQueue.poll();
            byte[] data3 = mMeasureComposeQueue.poll();
            byte[] data4 = mMeasureComposeQueue.poll();
            byte[] data5 = mMeasureComposeQueue.poll();
            // poll returns null only on an empty queue. After the size check, that can happen only
            // if other code removed entries meanwhile, and the set is then dropped.
            if (null == data1 || null == data2 || null == data3 || null == data4 || null == data5) {
                mMeasureComposeQueue.clear();
                return null;
            }
            //判断前三个是0x10、第四个是0x15、第五个是0x16
            if ((data1[0] != 16 || data2[0] != 16 || data3[0] != 16 || data4[0] != 21 || data5[0] != 22)
            ) {
                mMeasureComposeQueue.clear();
                return null;
            }
            // Order matters here. The first three packets set the weight, which the next two
            // decoders multiply by in percent-grade mode. decodeTnSecondData also overwrites the
            // body fat and heart rate read here when its packet is long enough.
            VaScaleData vaScaleData = decodeEightMeasureData(data1, data2, data3, vaScaleDevice);
            decodeTnSecondData(data4, vaScaleData, vaScaleDevice, scaleUser);
            decodeTnThirdData(data5, vaScaleData, vaScaleDevice, scaleUser);
            // Leaves the queue empty so the next 0x10 starts a fresh set.
            mMeasureComposeQueue.clear();
            return vaScaleData;
        } else {
            // Tn and other scales expect 0x10, 0x15, 0x16. Only the Tn path of decode0x10 queues a
            // 0x10, so for other scales the count here is normally 2 and null is returned.
            if (mMeasureComposeQueue.size() != 3) {
                mMeasureComposeQueue.clear();
                return null;
            }
            byte[] data1 = mMeasureComposeQueue.poll();
            byte[] data2 = mMeasureComposeQueue.poll();
            byte[] data4 = mMeasureComposeQueue.poll();
            if (null == data1 || null == data2 || null == data4) {
                mMeasureComposeQueue.clear();
                return null;
            }
            //判断第一个是0x10、第二个是0x15、第三个是0x16
            if ((data1[0] != 16 || data2[0] != 21 || data4[0] != 22)
            ) {
                mMeasureComposeQueue.clear();
                return null;
            }
            // The queued 0x10 had status 2, so decodeMeasureFirstData types this record
            // MEASURE_END.
            VaScaleData vaScaleData = decodeMeasureFirstData(data1, vaScaleDevice);
            decodeTnSecondData(data2, vaScaleData, vaScaleDevice, scaleUser);
            decodeTnThirdData(data4, vaScaleData, vaScaleDevice, scaleUser);
            mMeasureComposeQueue.clear();
            return vaScaleData;
        }

    }

    /**
     * 解析8电极测量数据的前三包
     *
     * @param bytes8           byte[]
     * @param bytes8Following1 byte[]
     * @param bytes8Following2 byte[]
     * @return VaScaleData
     */
    private VaScaleData decodeEightMeasureData(byte[] bytes8, byte[] bytes8Following1, byte[] bytes8Following2, VaScaleDevice vaScaleDevice) {
        // Spreads fixed-offset readings over three 0x10 packets, with every impedance in 0.1
        // steps. The first holds the weight and six original hand and foot impedances. The second
        // holds the remaining four original values and four hand values. The third holds the foot
        // and trunk values, body fat and heart rate.
        VaScaleData vaScaleData = new VaScaleData();
        int userId = ConvertUtils.byte2Int(bytes8[2]);
        vaScaleData.setUserIndex(userId);
        // Always MEASURE_END, since only a complete five-packet set reaches this method.
        vaScaleData.setDataType(VaScaleDataType.MEASURE_END);

        // The packets carry no time, so the moment of decoding is used, as for live readings.
        long utc = ConvertUtils.getCurrentSeconds();
        vaScaleData.setMeasureTime(utc);

        double weight = ConvertUtils.twoByte2Double(bytes8[5], bytes8[6], vaScaleDevice.getVaScaleInfo().getWeightRatio());
        vaScaleData.setWeight(weight);
        // 左手原始阻抗20K
        double lHand20K = ConvertUtils.twoByte2Double(bytes8[7], bytes8[8], 0.1);
        vaScaleData.setOriginLeftHand20(lHand20K);
        // 左手原始阻抗100K
        double lHand100K = ConvertUtils.twoByte2Double(bytes8[9], bytes8[10], 0.1);
        vaScaleData.setOriginLeftHand100(lHand100K);
        // 右手原始阻抗20K
        double rHand20K = ConvertUtils.twoByte2Double(bytes8[11], bytes8[12], 0.1);
        vaScaleData.setOriginRightHand20(rHand20K);
        // 右手原始阻抗100K
        double rHand100K = ConvertUtils.twoByte2Double(bytes8[13], bytes8[14], 0.1);
        vaScaleData.setOriginRightHand100(rHand100K);
        // 左脚原始阻抗20K
        double lFoot20K = ConvertUtils.twoByte2Double(bytes8[15], bytes8[16], 0.1);
        vaScaleData.setOriginLeftFoot20(lFoot20K);
        // 左脚原始阻抗100K
        double lFoot100K = ConvertUtils.twoByte2Double(bytes8[17], bytes8[18], 0.1);
        vaScaleData.setOriginLeftFoot100(lFoot100K);

        // 右脚原始阻抗20K
        double rFoot20K = ConvertUtils.twoByte2Double(bytes8Following1[2], bytes8Following1[3], 0.1);
        vaScaleData.setOriginRightFoot20(rFoot20K);
        // 右脚原始阻抗100K
        double rFoot100K = ConvertUtils.twoByte2Double(bytes8Following1[5], bytes8Following1[6], 0.1);
        vaScaleData.setOriginRightFoot100(rFoot100K);
        // 躯干原始阻抗20K
        double originTrunk20K = ConvertUtils.twoByte2Double(bytes8Following1[7], bytes8Following1[8], 0.1);
        vaScaleData.setOriginTrunk20(originTrunk20K);
        // 躯干原始阻抗100K
        double originTrunk100K = ConvertUtils.twoByte2Double(bytes8Following1[9], bytes8Following1[10], 0.1);
        vaScaleData.setOriginTrunk100(originTrunk100K);
        // 左手阻抗20K
        double left20K = ConvertUtils.twoByte2Double(bytes8Following1[11], bytes8Following1[12], 0.1);
        vaScaleData.setLeftHand20(left20K);
        double left100K = ConvertUtils.twoByte2Double(bytes8Following1[13], bytes8Following1[14], 0.1);
        vaScaleData.setLeftHand100(left100K);

        double right20K = ConvertUtils.twoByte2Double(bytes8Following1[15], bytes8Following1[16], 0.1);
        vaScaleData.setRightHand20(right20K);
        double right100K = ConvertUtils.twoByte2Double(bytes8Following1[17], bytes8Following1[18], 0.1);
        vaScaleData.setRightHand100(right100K);
        // 左脚阻抗
        double leftFoot20K = ConvertUtils.twoByte2Double(bytes8Following2[2], bytes8Following2[3], 0.1);
        vaScaleData.setLeftFoot20(leftFoot20K);

        double leftFoot100K = ConvertUtils.twoByte2Double(bytes8Following2[5], bytes8Following2[6], 0.1);
        vaScaleData.setLeftFoot100(leftFoot100K);

        double rightFoot20K = ConvertUtils.twoByte2Double(bytes8Following2[7], bytes8Following2[8], 0.1);
        vaScaleData.setRightFoot20(rightFoot20K);
        double rightFoot100K = ConvertUtils.twoByte2Double(bytes8Following2[9], bytes8Following2[10], 0.1);
        vaScaleData.setRightFoot100(rightFoot100K);
        // 躯干阻抗
        double trunk20K = ConvertUtils.twoByte2Double(bytes8Following2[11], bytes8Following2[12], 0.1);
        vaScaleData.setTrunk20(trunk20K);
        double trunk100K = ConvertUtils.twoByte2Double(bytes8Following2[13], bytes8Following2[14], 0.1);
        vaScaleData.setTrunk100(trunk100K);
        // 体脂率
        double fat = ConvertUtils.twoByte2Double(bytes8Following2[15], bytes8Following2[16], 0.1);
        vaScaleData.setBodyFatRate(fat);
        // 心率
        if (vaScaleDevice.getVaScaleInfo().isSupportHeart()) {
            int hr = ConvertUtils.byte2Int(bytes8Following2[17]);
            vaScaleData.setHeartRate(hr);
        }
        return vaScaleData;
    }

    /**
     * 解析8电极历史数据的前三包
     *
     * @param bytes8           byte[]
     * @param bytes8Following1 byte[]
     * @param bytes8Following2 byte[]
     * @param vaScaleDevice    vaScaleDevice
     * @return VaScaleData
     */
    private VaScaleData decodeEightStorageData(byte[] bytes8, byte[] bytes8Following1, byte[] bytes8Following2, VaScaleDevice vaScaleDevice) {
        // History packets put the user at byte 1 and a stored time at bytes 5 to 8, so every
        // offset differs from the live layout. Body fat and heart rate are not read here; when
        // set, they come from the 0x24 packet in decodeTnSecondData.
        VaScaleData vaScaleData = new VaScaleData();
        int userId = ConvertUtils.byte2Int(bytes8[1]);
        vaScaleData.setUserIndex(userId);
        vaScaleData.setDataType(VaScaleDataType.STORAGE);

        long utc = ConvertUtils.diffSecondBytes2Utc(bytes8[5], bytes8[6], bytes8[7], bytes8[8]);
        utc = ConvertUtils.fixMeasureTime(utc);
        vaScaleData.setMeasureTime(utc);

        double weight = ConvertUtils.twoByte2Double(bytes8[9], bytes8[10], vaScaleDevice.getVaScaleInfo().getWeightRatio());
        vaScaleData.setWeight(weight);
        // 左手原始阻抗20K
        double lHand20K = ConvertUtils.twoByte2Double(bytes8[11], bytes8[12], 0.1);
        vaScaleData.setOriginLeftHand20(lHand20K);
        // 左手原始阻抗100K
        double lHand100K = ConvertUtils.twoByte2Double(bytes8[13], bytes8[14], 0.1);
        vaScaleData.setOriginLeftHand100(lHand100K);
        // 右手原始阻抗20K
        double rHand20K = ConvertUtils.twoByte2Double(bytes8[15], bytes8[16], 0.1);
        vaScaleData.setOriginRightHand20(rHand20K);
        // 右手原始阻抗100K
        double rHand100K = ConvertUtils.twoByte2Double(bytes8[17], bytes8[18], 0.1);
        vaScaleData.setOriginRightHand100(rHand100K);


        // 左脚原始阻抗20K
        double lFoot20K = ConvertUtils.twoByte2Double(bytes8Following1[1], bytes8Following1[2], 0.1);
        vaScaleData.setOriginLeftFoot20(lFoot20K);
        // 左脚原始阻抗100K
        double lFoot100K = ConvertUtils.twoByte2Double(bytes8Following1[5], bytes8Following1[6], 0.1);
        vaScaleData.setOriginLeftFoot100(lFoot100K);
        // 右脚原始阻抗20K
        double rFoot20K = ConvertUtils.twoByte2Double(bytes8Following1[7], bytes8Following1[8], 0.1);
        vaScaleData.setOriginRightFoot20(rFoot20K);
        // 右脚原始阻抗100K
        double rFoot100K = ConvertUtils.twoByte2Double(bytes8Following1[9], bytes8Following1[10], 0.1);
        vaScaleData.setOriginRightFoot100(rFoot100K);
        // 躯干原始阻抗20K
        double originTrunk20K = ConvertUtils.twoByte2Double(bytes8Following1[11], bytes8Following1[12], 0.1);
        vaScaleData.setOriginTrunk20(originTrunk20K);
        // 躯干原始阻抗100K
        double originTrunk100K = ConvertUtils.twoByte2Double(bytes8Following1[13], bytes8Following1[14], 0.1);
        vaScaleData.setOriginTrunk100(originTrunk100K);

        double left20K = ConvertUtils.twoByte2Double(bytes8Following1[15], bytes8Following1[16], 0.1);
        vaScaleData.setLeftHand20(left20K);

        double left100K = ConvertUtils.twoByte2Double(bytes8Following1[17], bytes8Following1[18], 0.1);
        vaScaleData.setLeftHand100(left100K);

        double right20K = ConvertUtils.twoByte2Double(bytes8Following2[1], bytes8Following2[2], 0.1);
        vaScaleData.setRightHand20(right20K);

        double right100K = ConvertUtils.twoByte2Double(bytes8Following2[5], bytes8Following2[6], 0.1);
        vaScaleData.setRightHand100(right100K);

        double leftFoot20K = ConvertUtils.twoByte2Double(bytes8Following2[7], bytes8Following2[8], 0.1);
        vaScaleData.setLeftFoot20(leftFoot20K);

        double leftFoot100K = ConvertUtils.twoByte2Double(bytes8Following2[9], bytes8Following2[10], 0.1);
        vaScaleData.setLeftFoot100(leftFoot100K);

        double rightFoot20K = ConvertUtils.twoByte2Double(bytes8Following2[11], bytes8Following2[12], 0.1);
        vaScaleData.setRightFoot20(rightFoot20K);

        double rightFoot100K = ConvertUtils.twoByte2Double(bytes8Following2[13], bytes8Following2[14], 0.1);
        vaScaleData.setRightFoot100(rightFoot100K);

        double trunk20K = ConvertUtils.twoByte2Double(bytes8Following2[15], bytes8Following2[16], 0.1);
        vaScaleData.setTrunk20(trunk20K);

        double trunk100K = ConvertUtils.twoByte2Double(bytes8Following2[17], bytes8Following2[18], 0.1);
        vaScaleData.setTrunk100(trunk100K);

        return vaScaleData;
    }

    /**
     * 解析第二包数据
     *
     * @param bytes9     byte[]
     * @param scaleData
     * @param vaScaleDevice
     * @param scaleUser
     * @return
     */
    private VaScaleData decodeTnSecondData(byte[] bytes9, VaScaleData scaleData,
                                           VaScaleDevice vaScaleDevice, VaScaleUser scaleUser) {
        // bmi
        double bmi = ConvertUtils.twoByte2Double(bytes9[3], bytes9[4], 0.1);
        scaleData.setBmi(bmi);
        // 水分
        double water = ConvertUtils.twoByte2Double(bytes9[5], bytes9[6], 0.1);
        scaleData.setWaterRate(water);
        // 肌肉
        double muscle;
        // Grade mode takes the value as a percentage in 0.1 steps of the weight already set.
        // Otherwise the value is a mass in 0.01 steps, e.g. raw 4520 gives 45.20.
        if (scaleUser.isPercentFatGrade()) {
            // Example: if bytes 7-8 read as 250, 0.1 steps give 25.0, and a weight of 60.0 makes
            // the muscle 15.0.
            muscle = ConvertUtils.twoByte2Double(bytes9[7], bytes9[8], 0.1) * scaleData.getWeight() / 100;
        } else {
            muscle = ConvertUtils.twoByte2Double(bytes9[7], bytes9[8], 0.01);

        }
        scaleData.setMuscle(muscle);
        // 内脏脂肪
        int visFatLevel = ConvertUtils.byte2Int(bytes9[9]);
        scaleData.setVisFatLevel(visFatLevel);

        // Body age is a single byte read by byte2Int with no scaling.
        int bodyAge = ConvertUtils.byte2Int(bytes9[10]);
        scaleData.setBodyAge(bodyAge);
        // 基础代谢
        int bmr = ConvertUtils.twoByte2Int(bytes9[11], bytes9[12]);
        scaleData.setBmr(bmr);
        // 蛋白质率
        double protein = ConvertUtils.twoByte2Double(bytes9[13], bytes9[14], 0.1);
        scaleData.setProteinRate(protein);
        // Only eight-electrode packets longer than 16 bytes carry body fat here, and it overwrites
        // any value set from the earlier packets. Tn records keep the body fat from their first
        // packet.
        if (bytes9.length > 16 && vaScaleDevice.isVaEightScale()) {

            // 体脂率
            double fat = ConvertUtils.twoByte2Double(bytes9[15], bytes9[16], 0.1);
            scaleData.setBodyFatRate(fat);
            // 心率
            if (vaScaleDevice.getVaScaleInfo().isSupportHeart()) {
                int hr = ConvertUtils.byte2Int(bytes9[17]);
                scaleData.setHeartRate(hr);
            }
        }
        // Returns the same object it was given; the callers here ignore the return value.
        return scaleData;
    }

    /**
     * Fills the rest of the record from the 0x16 or 0x25 packet. Bone and fat-free mass follow the
     * same percent-grade rule as muscle, so the weight must already be set on scaleData.
     */
    private VaScaleData decodeTnThirdData(byte[] bytes10, VaScaleData scaleData,
                                          VaScaleDevice vaScaleDevice, VaScaleUser scaleUser) {
        // 心脏指数
        if (vaScaleDevice.getVaScaleInfo().isSupportHeart()) {
            // The heart index is one byte in 0.1 steps, read only when the scale reports heart
            // support; otherwise byte 3 is ignored.
            double heart = ConvertUtils.byte2Double(bytes10[3], 0.1);
            scaleData.setHeartIndex(heart);
        }
        // 骨量
        double bone;
        // Example: a raw 40 in 0.1 steps is 4.0 percent, which gives 2.8 bone mass at a weight of
        // 70.0. Without grade mode, a raw 280 in 0.01 steps gives 2.80.
        if (scaleUser.isPercentFatGrade()) {
            bone = ConvertUtils.twoByte2Double(bytes10[4], bytes10[5], 0.1) * scaleData.getWeight() / 100;
        } else {
            bone = ConvertUtils.twoByte2Double(bytes10[4], bytes10[5], 0.01);
        }
        scaleData.setBone(bone);
        // 去脂体重
        double fatFree;
        if (scaleUser.isPercentFatGrade()) {
            fatFree = ConvertUtils.twoByte2Double(bytes10[6], bytes10[7], 0.1) * scaleData.getWeight() / 100;
        } else {
            fatFree = ConvertUtils.twoByte2Double(bytes10[6], bytes10[7], 0.01);
        }
        scaleData.setLbm(fatFree);
        // 皮下脂肪
        double subFat = ConvertUtils.twoByte2Double(bytes10[8], bytes10[9], 0.1);
        scaleData.setSubFatRate(subFat);
        // 骨骼肌率
        double skeletalMuscleRate = ConvertUtils.twoByte2Double(bytes10[10], bytes10[11], 0.1);
        scaleData.setSkeletalMuscleRate(skeletalMuscleRate);
        // 分数
        double score = ConvertUtils.twoByte2Double(bytes10[12], bytes10[13], 0.1);
        scaleData.setBodyScore(score);

        // Body shape is a single byte stored as an integer code with no scaling.
        int bodyType = ConvertUtils.byte2Int(bytes10[14]);
        scaleData.setBodyShape(bodyType);
        return scaleData;
    }

    /**
     * 解析0x23
     *
     * @param value         byte[]
     * @param vaScaleDevice
     * @return List<VaScaleData>
     */
    List<VaScaleData> decode0x23(byte[] value, VaScaleDevice vaScaleDevice) {
        // Eight-electrode history sends three 0x23 packets per record. Pack number 1 in byte 4
        // starts a new record and drops any leftovers.
        if (vaScaleDevice.isVaEightScale()) {
            int packLength = ConvertUtils.byteLowFourBit2Int(value[4]);
            if (packLength == 1) {
                mStorageComposeQueue.clear();
            }
            mStorageComposeQueue.offer(value);
            return null;
        }
        // Tn history sends one 0x23 per record, so each one restarts the queue.
        if (vaScaleDevice.isVaTnScale()) {
            mStorageComposeQueue.clear();
            mStorageComposeQueue.offer(value);
            return null;
        }
        // Other scales fit a whole record into one 0x23, with the record count at byte 3 and this
        // record's position at byte 4.
        int total = value[3];
        int index = value[4];
        // A zero count or position is skipped without decoding, and nothing is added to the list.
        if (total == 0 || index == 0) {
            return null;
        }
        VaScaleData vaScaleData = decodeStorageFirstData(value, vaScaleDevice);
        mStorageDataList.add(vaScaleData);
        // Example: with a total of 3, positions 1 and 2 return null. Position 3 returns a copy of
        // every record gathered so far, including any left over from earlier syncs.
        if (total == index) {
            return getStorageDataList();
        }
        return null;
    }

    /**
     * 获取历史数据包的第一包数据
     *
     * @param value byte[]
     * @return VaScaleData
     */
    private VaScaleData decodeStorageFirstData(byte[] value, VaScaleDevice vaScaleDevice) {
        // Reads the one-packet history layout: user at byte 5, stored time at bytes 6 to 9, weight
        // at 10-11, two impedances, body fat and an optional heart rate. It also decodes the first
        // packet of a Tn history set.
        VaScaleData vaScaleData = new VaScaleData();
        vaScaleData.setDataType(VaScaleDataType.STORAGE);
        int userId = ConvertUtils.byte2Int(value[5]);
        vaScaleData.setUserIndex(userId);
        long utc = ConvertUtils.diffSecondBytes2Utc(value[6], value[7], value[8], value[9]);
        utc = ConvertUtils.fixMeasureTime(utc);
        vaScaleData.setMeasureTime(utc);


        double weight = ConvertUtils.twoByte2Double(value[10], value[11], vaScaleDevice.getVaScaleInfo().getWeightRatio());
        vaScaleData.setWeight(weight);
        // 阻抗
        int imp50 = ConvertUtils.twoByte2Int(value[12], value[13]);
        int imp500 = ConvertUtils.twoByte2Int(value[14], value[15]);
        imp50 = ConvertUtils.fixResistance(imp50);
        imp500 = ConvertUtils.fixResistance(imp500);
        vaScaleData.setResistance50(imp50);
        vaScaleData.setResistance500(imp500);
        // 体脂率
        double fat = ConvertUtils.twoByte2Double(value[16], value[17], 0.1);
        vaScaleData.setBodyFatRate(fat);

        // 心率
        if (vaScaleDevice.getVaScaleInfo().isSupportHeart()) {
            int hr = ConvertUtils.byte2Int(value[18]);
            vaScaleData.setHeartRate(hr);
        }
        return vaScaleData;
    }

    /**
     * 获取历史数据
     *
     * @return List<VaScaleData>
     */
    public List<VaScaleData> getStorageDataList() {
        // Returns a new ArrayList, so callers can change the result without touching the gathered
        // records.
        return new ArrayList<>(mStorageDataList);
    }

    /**
     * 解析0x24
     *
     * @param value         byte[]
     * @param vaScaleDevice
     */
    void decode0x24(byte[] value, VaScaleDevice vaScaleDevice) {
        // Only queues the packet; decode0x25 checks the count and order.
        mStorageComposeQueue.offer(value);
    }

    /**
     * 解析0x25
     *
     * @param value         byte[]
     * @param vaScaleDevice
     * @param scaleUser
     * @return List<VaScaleData>
     */
    List<VaScaleData> decode0x25(byte[] value, VaScaleDevice vaScaleDevice, VaScaleUser scaleUser) {
        // The closing packet is queued first so the set can be checked as a whole.
        mStorageComposeQueue.offer(value);
        if (vaScaleDevice.isVaEightScale()) {
            // Eight-electrode history must be 0x23 three times, then 0x24, then 0x25; any other
            // count drops the set with null.
            if (mStorageComposeQueue.size() != 5) {
                mStorageComposeQueue.clear();
                return null;
            }
            byte[] data1 = mStorageComposeQueue.poll();
            byte[] data2 = mStorageComposeQueue.poll();
            byte[] data3 = mStorageComposeQueue.poll();
            byte[] data4 = mStorageComposeQueue.poll();
            byte[] data5 = mStorageComposeQueue.poll();
            if (null == data1 || null == data2 || null == data3 || null == data4 || null == data5) {
                mStorageComposeQueue.clear();
                return null;
            }
            //判断前三个是0x23、第四个是0x24、第五个是0x25
            if ((data1[0] != 35 || data2[0] != 35 || data3[0] != 35 || data4[0] != 36 || data5[0] != 37)
            ) {
                mStorageComposeQueue.clear();
                return null;
            }
            // The same order rule applies as on the live path: the first three packets set the
            // weight before the percent-grade fields are scaled by it.
            VaScaleData vaScaleData = decodeEightStorageData(data1, data2, data3, vaScaleDevice);
            decodeTnSecondData(data4, vaScaleData, vaScaleDevice, scaleUser);
            decodeTnThirdData(data5, vaScaleData, vaScaleDevice, scaleUser);
            mStorageDataList.add(vaScaleData);
            mStorageComposeQueue.clear();

            // 总包数
            int total = data1[2];
            // 当前秤发送包数
            int index = data1[3];
            // Here the count and position come from bytes 2 and 3 of the first 0x23, while Tn
            // scales use bytes 3 and 4. The list is returned only with the last record.
            if (total == index) {
                return getStorageDataList();
            }
            return null;
        } else {
            // Tn history expects one each of 0x23, 0x24 and 0x25. Other scales decode their 0x23
            // directly in decode0x23 and queue only 0x24 and 0x25, so they normally end here with
            // null.
            if (mStorageComposeQueue.size() != 3) {
                mStorageComposeQueue.clear();
                return null;
            }
            byte[] data1 = mStorageComposeQueue.poll();
            byte[] data2 = mStorageComposeQueue.poll();
            byte[] data4 = mStorageComposeQueue.poll();
            if (null == data1 || null == data2 || null == data4) {
                mStorageComposeQueue.clear();
                return null;
            }
            //判断第一个是0x23、第二个是0x24、第三个是0x25
            if ((data1[0] != 35 || data2[0] != 36 || data4[0] != 37)
            ) {
                mStorageComposeQueue.clear();
                return null;
            }
            VaScaleData vaScaleData = decodeStorageFirstData(data1, vaScaleDevice);
            decodeTnSecondData(data2, vaScaleData, vaScaleDevice, scaleUser);
            decodeTnThirdData(data4, vaScaleData, vaScaleDevice, scaleUser);
            // The record is added before the count check, so each complete record is kept even
            // when it is not the last one.
            mStorageDataList.add(vaScaleData);
            mStorageComposeQueue.clear();
            // 总包数
            int total = data1[3];
            // 当前秤发送包数
            int index = data1[4];
            if (total == index) {
                return getStorageDataList();
            }
            return null;
        }
    }
}

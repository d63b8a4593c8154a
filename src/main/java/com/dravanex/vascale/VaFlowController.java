/*
 * Runs the Bluetooth LE exchange with a body-composition scale. decode() dispatches each incoming
 * notification by its first byte to mDecoder and hands the results to the VaScaleManager
 * singleton. The other methods pack command fields with ConvertUtils.cmdWithCntCheckSum and queue
 * them on mProfileExecutor as WriteRequests. Requests that expect a reply carry a match list
 * (first byte, sometimes byte 2), and their callbacks settle the task and notify the manager. Some
 * replies start the next step: a 0x12 frame leads to unit config, whose reply leads to time sync,
 * which ends with noticeAllowInteract; a successful register or visit leads to a storage read.
 * mOperation, mUser and the measurement timeout are shared between calls.
 */
package com.dravanex.vascale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Pair;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.ComposeTask;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.vascale.constant.VaScaleConstant;
import com.dravanex.vascale.constant.VaScaleDataType;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleInfo;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Inherits mDecoder, mHandler, mDevice, mUser, mOperation, mContext and mProfileExecutor from
 * VaFlowControl and fills in the scale-specific protocol on top of them.
 */
public class VaFlowController extends VaFlowControl {

    public VaFlowController(Context context, VaScaleProfileExecutorImpl bleProfileExecutor, VaScaleDevice device) {
        super(context, bleProfileExecutor, device);
    }

    /**
     * Only used for eight-electrode scales. It is armed by a 0x10 frame that decodes to nothing
     * while its status nibbles are 3/1, and cancelled when the 0x16 result frame arrives. If 3000
     * ms pass first, it drops the partly composed measurement frames and asks the scale to send
     * the data again.
     */
    private Runnable measureDataReceiveTimeout = new Runnable() {
        @Override
        public void run() {
            mDecoder.clearMeasureComposeQueue();
            applyRepeatMeasureData();
        }
    };

    @Override
    public void decode(BluetoothGattCharacteristic characteristic) {
        // A null characteristic or a null value array ends decoding without replying to the scale.
        if (null == characteristic) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "Decoder 收到的特征值为 null");
            return;
        }

        // The UUID is kept so response frames can be passed to the executor along with the
        // characteristic they came from.
        UUID notificationUuid = characteristic.getUuid();
        String uuidStr = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] receiveData = characteristic.getValue();
        if (null == characteristic.getValue()) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "Decoder 收到的 data 为 null");
            return;
        }

        QNLogger.logI(VaScaleConstant.VA_TAG, uuidStr + "       收到: " + ConvertUtils.bytes2HexString(receiveData));

        // Byte 0 is the frame type. Types above 0x7F need a (byte) cast because Java bytes are
        // signed (0xA1 is -95 as a byte). Types not listed fall out of the switch and are ignored.
        switch (receiveData[0]) {
            case 0x10:
                VaScaleData bodyData = mDecoder.decode0x10(receiveData, mDevice);
                // A null result means this frame gave no finished reading. For example, byte 4 =
                // 0x31 (high nibble 3, low nibble 1) on an eight-electrode scale restarts the
                // 3-second timeout. removeCallbacks comes first so that only one timeout is ever
                // pending. Byte 4 = 0x32 changes nothing.
                if (null == bodyData) {
                    if (mDevice.isVaEightScale()) {
                        int highNibble = ConvertUtils.byteHighFourBit2Int(receiveData[4]);
                        if (highNibble == 0x3) {
                            int lowNibble = ConvertUtils.byteLowFourBit2Int(receiveData[4]);
                            switch (lowNibble) {
                                case 0x1:
                                    mHandler.removeCallbacks(measureDataReceiveTimeout);
                                    mHandler.postDelayed(measureDataReceiveTimeout, 3000);
                                    break;
                            }
                        }
                    }
                    break;
                }

                VaScaleManager scaleManager = VaScaleManager.getInstance(mContext);
                QNLogger.logE(VaScaleConstant.VA_TAG, "收到测量数据: " + bodyData);

                // The end-of-measurement acknowledgement is sent before the manager null check, so
                // the scale is answered even when no manager exists.
                if (bodyData.getDataType() == VaScaleDataType.MEASURE_END) {
                    replyReceivedData();
                }

                if (null == scaleManager) {
                    break;
                }

                // Only these three data types reach the manager. Any other type decoded from a
                // 0x10 frame is dropped.
                if (bodyData.getDataType() == VaScaleDataType.REAL_TIME_WEIGHT) {
                    scaleManager.onGetRealTimeData(bodyData, mDevice);
                } else if (bodyData.getDataType() == VaScaleDataType.MEASURING_FAT) {
                    scaleManager.onGetMeasuringFatData(bodyData, mDevice);
                } else if (bodyData.getDataType() == VaScaleDataType.MEASURE_END) {
                    scaleManager.onGetMeasureEndData(bodyData, mDevice);
                }
                break;
            // mOperation is dereferenced here, so passOperation must run before this frame
            // arrives. setScaleUnit starts the chain: 0x13 config, then its 0x14 reply triggers
            // syncScaleTime.
            case 0x12:
                mDecoder.decode0x12(receiveData, mDevice);
                setScaleUnit(mOperation.getWeightUnit());
                break;
            case 0x15:
                mDecoder.decode0x15(receiveData, mDevice);
                break;
            case 0x23:
                // A stored-data list is delivered only when it is non-empty and a manager exists.
                // The decoder's list is cleared just before delivery, and is left untouched when
                // there is no manager.
                List<VaScaleData> storageDataList0x23 = mDecoder.decode0x23(receiveData, mDevice);
                if (null != storageDataList0x23 && !storageDataList0x23.isEmpty()) {
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    if (null != scaleMgr) {
                        mDecoder.clearStorageDataList();
                        scaleMgr.onGetStorageData(storageDataList0x23, mDevice);
                    }
                }
                break;
            case 0x24:
                mDecoder.decode0x24(receiveData, mDevice);
                break;
            case 0x25:
                // Unlike 0x23, decoding 0x25 also uses mUser, the user set by registerOrVisitUser.
                List<VaScaleData> storageDataList0x25 = mDecoder.decode0x25(receiveData, mDevice, mUser);
                if (null != storageDataList0x25 && !storageDataList0x25.isEmpty()) {
                    VaScaleManager scaleMgr25 = VaScaleManager.getInstance(mContext);
                    if (null != scaleMgr25) {
                        mDecoder.clearStorageDataList();
                        scaleMgr25.onGetStorageData(storageDataList0x25, mDevice);
                    }
                }
                break;
            case 0x16:
                // The timeout is cancelled before decoding, so a resend is never requested after
                // the final frame has come in.
                if (mDevice.isVaEightScale()) {
                    mHandler.removeCallbacks(measureDataReceiveTimeout);
                }
                VaScaleData bodyDataEnd = mDecoder.decode0x16(receiveData, mDevice, mUser);
                if (null != bodyDataEnd) {
                    QNLogger.logE(VaScaleConstant.VA_TAG, "收到测量数据: " + bodyDataEnd);
                    replyReceivedData();
                    VaScaleManager scaleManager16 = VaScaleManager.getInstance(mContext);
                    if (null == scaleManager16) break;
                    scaleManager16.onGetMeasureEndData(bodyDataEnd, mDevice);
                } else {
                    // If an eight-electrode scale's result frame cannot be decoded, a resend is
                    // requested at once instead of waiting for the timeout.
                    if (mDevice.isVaEightScale()) {
                        applyRepeatMeasureData();
                    }
                }

                break;
            // These are reply headers for queued requests: 0x14 config, 0x21 time sync, 0xA1 user
            // operations, 0xA3 weight identification, 0xA5 resistance overwrite, 0x1E visitor
            // data. The executor pairs each one with the pending WriteRequest whose match list
            // fits.
            case 0x1E:
            case (byte) 0xA1:
            case (byte) 0xA3:
            case (byte) 0xA5:
            case 0x14:
            case 0x21:
                mProfileExecutor.onResponseHead(receiveData, notificationUuid);
                break;

        }
    }

    @Override
    public void passOperation(Operation operation) {
        // The stored operation supplies the weight unit that setScaleConfig encodes and that
        // decode pushes when a 0x12 frame arrives.
        mOperation = operation;
        QNLogger.logD(VaScaleConstant.VA_TAG, "传入的操作符: " + mOperation);
    }

    @Override
    public void syncScaleTime() {
        // 命令
        Object[] cmd = new Object[]{0x20, mDevice.getVaScaleInfo().getDeviceType(),
                ConvertUtils.diffSecondUtc2Bytes(ConvertUtils.getCurrentSeconds())};

        // Frame fields: 0x20, device type, and the current time converted by diffSecondUtc2Bytes.
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(cmd);

        // The reply is matched on first byte 0x21. Its callback is the last step of the setup
        // chain: it marks the task successful and signals that interaction is allowed.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                    noticeAllowInteract(TaskResponseCode.SUCCESS);
                    testMethod();
                });

        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "同步秤端时间");
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void setScaleUnit(WeightUnitEnum targetWeightUnit) {
        // Passing true for both switches leaves both data3 bits clear, which sends "measure fat"
        // and "disposable storage" as on.
        setScaleConfig(targetWeightUnit, true, true);
    }

    @Override
    public void setMeasureFatControl(boolean measureFat, boolean disposable) {
        // A null unit keeps the unit already held in mOperation.
        setScaleConfig(null, measureFat, disposable);
    }

    @Override
    public void setScaleConfig(WeightUnitEnum targetWeightUnit, boolean measureFat, boolean disposable) {
        // Without scale info nothing is sent and no result is reported.
        VaScaleInfo info = mDevice.getVaScaleInfo();
        if (null == info) return;

        // A non-null unit is written back into mOperation, so later config calls and 0x12 frames
        // reuse it.
        if (null != targetWeightUnit) mOperation.setWeightUnit(targetWeightUnit);

        // 修改重量单位
        int unitCoe = 0x01;
        // Unit codes are kg 0x01, lb 0x02, jin 0x04, st:lb 0x08 and st 0x10. An unsupported jin
        // falls back to kg, and an unsupported st:lb or st falls back to lb. For example, UNIT_ST
        // on a scale without st support sends 0x02. Units outside these cases keep 0x01.
        switch (mOperation.getWeightUnit()) {
            case UNIT_JIN:
                unitCoe = info.isSupportJin() ? 0x04 : 0x01;
                break;
            case UNIT_LB:
                unitCoe = 0x02;
                break;
            case UNIT_KG:
                unitCoe = 0x01;
                break;
            case UNIT_ST_LB:
                unitCoe = info.isSupportStLb() ? 0x08 : 0x02;
                break;
            case UNIT_ST:
                unitCoe = info.isSupportSt() ? 0x10 : 0x02;
                break;
        }

        // Bit 0 set turns fat measurement off, and bit 1 set turns one-time storage off. For
        // example, measureFat=false with disposable=true gives 0x01, and both false gives 0x03.
        // Scales without this feature always get 0x00.
        int data3 = 0x00;
        if (info.isSupportMeasureFatControl()) {
            // 体脂开关
            data3 |= measureFat ? 0x00 : 0x01;
            // 一次性存储开关
            data3 |= (disposable ? 0x00 : 0x01) << 1;
        }

        // 命令
        Object[] cmd = new Object[]{0x13, info.getDeviceType(), unitCoe, 0x10, data3, 0x00, 0x00};
        // Frame fields: 0x13, device type, unit code, 0x10, data3, then two zero bytes.
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(cmd);

        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    // Byte 3 of the 0x14 reply is only logged. The task is always marked
                    // successful, and each config change is followed by a time sync.
                    QNLogger.logD(VaScaleConstant.VA_TAG, receiveData[3] == 0 ? "显示原值" : "显示百分比");
                    singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    if (null != scaleMgr) {
                        scaleMgr.onSetUnitResult(TaskResponseCode.SUCCESS, mDevice);
                    }
                    syncScaleTime();
                });
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void deleteUsers(List<Integer> indexes) {
        QNLogger.logInteriorD(VaScaleConstant.VA_TAG, "删除用户");
        // Slot n sets bit n-1, so indexes [1, 3] give 0x05. Indexes outside 1..8 are skipped,
        // duplicates set the same bit twice, and an empty list still sends a zero mask.
        int deleteTag = 0;
        for (Integer index : indexes) {
            if (index > 0 && index < 9) {
                deleteTag = deleteTag | (1 << (index - 1));
            }
        }
        // 0xA0 with operation 0x04, padded with zero bytes.
        Object[] cmd = new Object[]{0xA0, 0x04, deleteTag, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(cmd);

        // Matching on 0xA1 and byte 2 = 0x04 keeps a delete reply from being taken for a register,
        // visit or update reply. Byte 4 = 0x01 means success.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0xA1), new Pair<>(2, (byte) 0x04)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    boolean isSuccess = receiveData[4] == 0x01;
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    if (isSuccess) {
                        singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                        if (null == scaleMgr) return;
                        scaleMgr.onDeleteUserSuccess(mDevice);
                    } else {
                        singleTask.acceptResponse(TaskResponseCode.DELETE_USER_FAIL);
                        if (null == scaleMgr) return;
                        scaleMgr.onDeleteUserFail(mDevice);
                    }
                });

        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void registerOrVisitUser(VaScaleUser vaScaleUser) {
        QNLogger.logD(VaScaleConstant.VA_TAG, "传入VaScaleUser: " + vaScaleUser);
        QNLogger.logD(VaScaleConstant.VA_TAG, vaScaleUser.isNeedRegister() ? "注册用户" : "访问用户");

        // mUser is shared state. Later storage reads, weight identification and 0x25 decoding all
        // use it.
        mUser = vaScaleUser;

        // A visitor is always sent as a visit to slot 0xFE with key 0xFFEE, whatever its
        // needRegister flag was.
        if (mUser.isVisitor()) {
            mUser.setIndex(0xFE);
            mUser.setKey(0xFFEE);
            mUser.setNeedRegister(false);
        }

        // 0x01:注册  0x02: 访问
        int operate = mUser.isNeedRegister() ? 0x01 : 0x02;
        // 0x00: 注册时 index 为 00
        int index = mUser.isNeedRegister() ? 0x00 : mUser.getIndex();
        byte[] pin = ConvertUtils.int2TwoByte(mUser.getKey(), false);

        // 0x00: 男   0x01: 女
        int sex = mUser.isMan() ? 0x00 : 0x01;
        // Height is multiplied by ten and truncated, so 175.5 becomes 1755, then packed into two
        // bytes.
        byte[] height = ConvertUtils.int2TwoByte((int) (10 * mUser.getHeight()), false);
        int age = mUser.getAge();
        // The activity code depends on both the user's algorithm and the athlete flag.
        int activeLevel = mUser.getUserAlgorithm().getScaleCode(mUser.isAthlete());
        int fatGrade = mUser.getFatGrade();

        // 命令
        Object[] cmd = new Object[]{0xA0, operate, index,
                pin, sex, age, height,
                activeLevel, fatGrade};
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(cmd);

        // Byte 2 of the reply must equal operate (0x01 register or 0x02 visit), so each reply is
        // paired with the request that caused it.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0xA1), new Pair<>(2, (byte) operate)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    boolean isSuccess = receiveData[4] == 0x01;
                    boolean isRegister = operate == 0x01;
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    if (isRegister) {
                        // 注册用户
                        if (isSuccess) {
                            // 成功注册
                            singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                            // Byte 3 of the reply carries the slot the scale assigned. Clearing
                            // needRegister makes the next call for this user a visit to that slot.
                            mUser.setIndex(ConvertUtils.byte2Int(receiveData[3]));
                            mUser.setNeedRegister(false);
                            if (null != scaleMgr) {
                                scaleMgr.onRegisterUserSuccess(mDevice, mUser);
                            }

                            // A storage read follows a successful register. For visitors,
                            // readStorageData returns without sending.
                            readStorageData();
                        } else {
                            // 注册失败
                            singleTask.acceptResponse(TaskResponseCode.REGISTER_USER_FAIL);
                            if (null == scaleMgr) return;
                            scaleMgr.onRegisterUserFail(mDevice, mUser);
                        }

                    } else {
                        // 访问用户
                        if (isSuccess) {
                            // 成功访问
                            singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                            if (null != scaleMgr) {
                                scaleMgr.onVisitUserSuccess(mDevice, mUser);
                            }

                            // A successful visit also triggers a storage read.
                            readStorageData();
                        } else {
                            // 访问失败
                            singleTask.acceptResponse(TaskResponseCode.VISIT_USER_FAIL);
                            if (null == scaleMgr) return;
                            scaleMgr.onVisitUserFail(mDevice, mUser);
                        }
                    }
                });

        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void updateUserInfoWithoutVisit(VaScaleUser vaScaleUser) {
        VaScaleInfo info = mDevice.getVaScaleInfo();
        // Nothing is sent, and no callback fires, unless the scale supports updating user info
        // without a visit.
        if (null == info || !info.isSupportUpdateUserInfoWithoutVisit()) return;

        // 0x05 更新用户信息
        int operate = 0x05;
        // 0x00: 注册时 index 为 00
        int index = vaScaleUser.isNeedRegister() ? 0x00 : vaScaleUser.getIndex();
        byte[] pin = ConvertUtils.int2TwoByte(vaScaleUser.getKey(), false);

        // 0x00: 男   0x01: 女
        int sex = vaScaleUser.isMan() ? 0x00 : 0x01;
        byte[] height = ConvertUtils.int2TwoByte((int) (10 * vaScaleUser.getHeight()), false);
        int age = vaScaleUser.getAge();
        int activeLevel = vaScaleUser.getUserAlgorithm().getScaleCode(vaScaleUser.isAthlete());
        int fatGrade = vaScaleUser.getFatGrade();

        // 命令
        Object[] cmd = new Object[]{0xA0, operate, index,
                pin, sex, age, height,
                activeLevel, fatGrade};
        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(cmd);

        // Matched on 0xA1 with byte 2 = 0x05. Byte 4 = 0x01 means the update succeeded.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(sendData, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0xA1), new Pair<>(2, (byte) operate)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    boolean isSuccess = receiveData[4] == 0x01;
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    if (isSuccess) {
                        // 更新成功
                        singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                        if (null == scaleMgr) return;
                        scaleMgr.updateUserInfoWithoutVisitSuccess(mDevice, vaScaleUser);
                    } else {
                        // 更新失败
                        singleTask.acceptResponse(TaskResponseCode.UPDATE_USERINFO_FAIL);
                        if (null == scaleMgr) return;
                        scaleMgr.updateUserInfoWithoutVisitFail(mDevice, vaScaleUser);
                    }
                });

        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void replyReceivedData() {
        // 命令
        Object[] cmd = new Object[]{0x1F, mDevice.getVaScaleInfo().getDeviceType(), 0x10};

        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(cmd);

        // Fire-and-forget: no reply is matched, so the task does not wait for the scale.
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_va_write",
                mProfileExecutor::writeCharacteristic);

        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void applyRepeatMeasureData() {
        // 命令
        Object[] cmd = new Object[]{0x1F, mDevice.getVaScaleInfo().getDeviceType(), 0xFF};

        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(cmd);

        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_va_write",
                mProfileExecutor::writeCharacteristic);

        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void readStorageData() {
        // Visitors, whose slot is set to 0xFE, never read stored data.
        if (mUser.isVisitor()) return;

        // 第 0 位加上当前用户所在的位
        int index = 0x01;

        // Shift binds tighter than OR, so the mask is bit 0 plus the bit for the user's slot. Slot
        // 3 gives 0x01 | 0x08 = 0x09, sent as two bytes.
        index = index | 1 << mUser.getIndex();

        byte[] sendData = ConvertUtils.cmdWithCntCheckSum(new Object[]{0x22, mDevice.getVaScaleInfo().getDeviceType(),
                ConvertUtils.int2TwoByte(index, false)});

        WriteRequest writeRequest = WriteRequest.buildWriteRequest(sendData, "type_va_write",
                mProfileExecutor::writeCharacteristic);

        QNLogger.logInteriorD("读取存储数据");
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public boolean identifyWeight(Double weight) {
        // Returns false without queuing anything when the scale lacks the feature, no user is set,
        // or the user's slot is outside 1..8. A visitor at 0xFE is excluded this way. True only
        // means the request was queued; the outcome arrives through the manager.
        if (null == mDevice.getVaScaleInfo() ||
                !mDevice.getVaScaleInfo().isSupportAppIdentifyWeight() ||
                null == mUser || mUser.getIndex() <= 0 || mUser.getIndex() >= 9) {
            return false;
        }

        WriteRequest writeRequest = buildIdentifyWeightRequest(weight);

        mProfileExecutor.addTask(writeRequest);

        return true;
    }

    @Override
    public boolean overwriteEightResistance(EightResistanceData eightResistanceData) {
        // Uses the same gate as identifyWeight, because the weight-identification request is the
        // first step here.
        if (null == mDevice.getVaScaleInfo() ||
                !mDevice.getVaScaleInfo().isSupportAppIdentifyWeight() ||
                null == mUser || mUser.getIndex() <= 0 || mUser.getIndex() >= 9) {
            return false;
        }

        WriteRequest identifyWeightRequest = buildIdentifyWeightRequest(eightResistanceData.getWeight());

        // Resistances are multiplied by ten and truncated, so 512.34 becomes 5123. Each value goes
        // into two bytes.
        int lh20kInt = (int) (eightResistanceData.getResistanceLH20() * 10);
        int lh100kInt = (int) (eightResistanceData.getResistanceLH100() * 10);
        int rh20kInt = (int) (eightResistanceData.getResistanceRH20() * 10);
        int rh100kInt = (int) (eightResistanceData.getResistanceRH100() * 10);
        int lf20kInt = (int) (eightResistanceData.getResistanceLF20() * 10);

        // Part 0x21 carries the first five resistances. The scale echoes the part number in byte 2
        // of its 0xA5 reply.
        byte[] resistanceByte1 = ConvertUtils.cmdWithCntCheckSum(new Object[]{0xA4, mUser.getIndex(), 0x21,
                ConvertUtils.int2TwoByte(lh20kInt, false),
                ConvertUtils.int2TwoByte(lh100kInt, false),
                ConvertUtils.int2TwoByte(rh20kInt, false),
                ConvertUtils.int2TwoByte(rh100kInt, false),
                ConvertUtils.int2TwoByte(lf20kInt, false)});
        WriteRequest writeRequest1 = WriteRequest.buildResponseWriteRequest(resistanceByte1, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0xA5)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    int backPack = receiveData[2];
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    // A successful first part only settles its task. The manager hears of success
                    // only after part 0x22.
                    if (backPack == 0x21) {
                        singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                    } else {
                        singleTask.acceptResponse(TaskResponseCode.OVERWRITE_RESISTANCE_FAIL);
                        if (null == scaleMgr) return;
                        scaleMgr.overwriteEightResistanceFail(mDevice);

                    }
                });

        int lf100kInt = (int) (eightResistanceData.getResistanceLF100() * 10);
        int rf20kInt = (int) (eightResistanceData.getResistanceRF20() * 10);
        int rf100kInt = (int) (eightResistanceData.getResistanceRF100() * 10);
        int trunk20kInt = (int) (eightResistanceData.getResistanceT20() * 10);
        int trunk100kInt = (int) (eightResistanceData.getResistanceT100() * 10);

        // Part 0x22 carries the remaining five resistances, in the same layout as part 0x21.
        byte[] resistanceByte2 = ConvertUtils.cmdWithCntCheckSum(new Object[]{0xA4, mUser.getIndex(), 0x22,
                ConvertUtils.int2TwoByte(lf100kInt, false),
                ConvertUtils.int2TwoByte(rf20kInt, false),
                ConvertUtils.int2TwoByte(rf100kInt, false),
                ConvertUtils.int2TwoByte(trunk20kInt, false),
                ConvertUtils.int2TwoByte(trunk100kInt, false)});
        WriteRequest writeRequest2 = WriteRequest.buildResponseWriteRequest(resistanceByte2, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0xA5)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    int backPack2 = receiveData[2];
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    if (backPack2 == 0x22) {
                        singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                        if (null == scaleMgr) return;
                        scaleMgr.overwriteEightResistanceSuccess(mDevice);
                    } else {
                        singleTask.acceptResponse(TaskResponseCode.OVERWRITE_RESISTANCE_FAIL);
                        if (null == scaleMgr) return;
                        scaleMgr.overwriteEightResistanceFail(mDevice);
                    }
                });


        // The list order fixes the send order: identify weight, then part 0x21, then part 0x22,
        // all run as one ComposeTask.
        List<SingleTask> singleTaskList = Arrays.asList(identifyWeightRequest, writeRequest1, writeRequest2);
        mProfileExecutor.addTask(new ComposeTask(singleTaskList));

        return true;
    }

    private WriteRequest buildIdentifyWeightRequest(Double weight) {
        // Weight is multiplied by 100 and truncated, so 60.5 becomes 6050, then packed into two
        // bytes after 0xA2 and the user's slot.
        int weightInt = (int) (weight * 100);
        byte[] identifyWeightData = ConvertUtils.cmdWithCntCheckSum(new Object[]{0xA2, mUser.getIndex(),
                ConvertUtils.int2TwoByte(weightInt, false)});
        return WriteRequest.buildResponseWriteRequest(identifyWeightData, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0xA3)),
                mProfileExecutor::writeCharacteristic, (receiveData, singleTask) -> {
                    // Byte 2 of the 0xA3 reply equal to 0x01 means the scale accepted the weight
                    // for this user.
                    boolean isSuccess = receiveData[2] == 0x01;
                    VaScaleManager scaleMgr = VaScaleManager.getInstance(mContext);
                    if (isSuccess) {
                        singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                        if (null == scaleMgr) return;
                        scaleMgr.identifyWeightSuccess(mDevice);

                    } else {
                        singleTask.acceptResponse(TaskResponseCode.IDENTIFY_USER_WEIGHT_FAIL);
                        if (null == scaleMgr) return;
                        scaleMgr.identifyWeightFail(mDevice);
                    }
                });
    }

    @Override
    public void sendVaAdjustVisitorData(VaScaleData scaleData) {
        byte[] cmd;
        // Rates and BMI are multiplied by ten and muscle and bone by 100, all truncated. For
        // example, body fat 22.5 becomes 225 and bone 2.5 becomes 250. Visceral fat level is sent
        // as it is.
        int bodyFatVal = (int) (scaleData.getBodyFatRate() * 10);
        int bmiVal = (int) (scaleData.getBmi() * 10);
        int skeletalMuscleVal = (int) (scaleData.getSkeletalMuscleRate() * 10);
        int waterVal = (int) (scaleData.getWaterRate() * 10);
        int muscleVal = (int) (scaleData.getMuscle() * 100);
        int boneVal = (int) (scaleData.getBone() * 100);
        int visFatVal = scaleData.getVisFatLevel();

        // Scales that support updating user info without a visit get all seven values. Other
        // scales get only body fat, BMI and skeletal muscle.
        if (mDevice.getVaScaleInfo().isSupportUpdateUserInfoWithoutVisit()) {
            cmd = ConvertUtils.cmdWithCntCheckSum(new Object[]{0x1C, mDevice.getVaScaleInfo().getDeviceType(), 0x10,
                    ConvertUtils.int2TwoByte(bodyFatVal, false), ConvertUtils.int2TwoByte(bmiVal, false), ConvertUtils.int2TwoByte(skeletalMuscleVal, false),
                    ConvertUtils.int2TwoByte(waterVal, false), ConvertUtils.int2TwoByte(muscleVal, false), ConvertUtils.int2TwoByte(boneVal, false),
                    ConvertUtils.int2TwoByte(visFatVal, false)});
        } else {
            cmd = ConvertUtils.cmdWithCntCheckSum(new Object[]{0x1C, mDevice.getVaScaleInfo().getDeviceType(), 0x10,
                    ConvertUtils.int2TwoByte(bodyFatVal, false), ConvertUtils.int2TwoByte(bmiVal, false), ConvertUtils.int2TwoByte(skeletalMuscleVal, false)});
        }

        // Matched on first byte 0x1E, with no reply callback given.
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(cmd, "type_va_write",
                "type_va_notification", ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x1E)),
                mProfileExecutor::writeCharacteristic);

        mProfileExecutor.addTask(writeRequest);
    }
}

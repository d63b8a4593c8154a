/*
 * Binds one scale's GATT session to a VaFlowController and to VaScaleManager. The constructor maps
 * two write-type keys to FFF2 and FFF1 and gives the operation to a new flow controller. After
 * service discovery the manager hears onConnected and notifications are enabled, and each
 * notification goes to the flow controller. On close the flow controller is released, the manager
 * is told of a failure or a disconnect, and the device is removed. The VaOutsideControl methods
 * forward the app's operations to the flow controller.
 */
package com.dravanex.vascale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleProfileExecutor;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.vascale.abstraction.flow.VaOutsideControl;
import com.dravanex.vascale.constant.VaScaleConstant;
import com.dravanex.vascale.constant.VaScaleUUID;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.List;
import java.util.UUID;

/**
 * The connection to one VA scale: service FFF0, notifications on FFF1, writes to FFF2. What the
 * scale notifies goes to its VaFlowController; the connection's events go to VaScaleManager.
 */
public class VaScaleProfileExecutorImpl extends BleProfileExecutor implements VaOutsideControl {

    /**
     * The standard client characteristic configuration descriptor of FFF1; onServicesDiscovered
     * needs it to be present and writes the enable value to it.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final VaScaleDevice mDevice;
    private final VaFlowController mFlowController;

    public VaScaleProfileExecutorImpl(Context context, VaScaleDevice device, Operation operation) {
        super(context, device.getMac());
        mDevice = device;
        // writeCharacteristic looks its writeType up in this map, so any key that isn't put here
        // makes that write fail and return false.
        mCharacteristicTypes.put("type_va_write", VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF2.getUUID());
        mCharacteristicTypes.put("type_va_notification", VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF1.getUUID());
        mFlowController = new VaFlowController(context, this, device);
        // The operation is handed over at construction, before any GATT connection exists.
        mFlowController.passOperation(operation);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Each lookup runs only when the one before it gave a value. A failed status, a missing
        // FFF0 service, a missing FFF1 characteristic or a missing descriptor therefore all leave
        // config null.
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS
                ? gatt.getService(VaScaleUUID.VA_SCALE_SERVICE_FFF0.getUUID()) : null;
        BluetoothGattCharacteristic notification = null == service ? null
                : service.getCharacteristic(VaScaleUUID.VA_SCALE_CHARACTERISTIC_FFF1.getUUID());
        BluetoothGattDescriptor config = null == notification ? null
                : notification.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (null == config) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "no service FFF0 on " + mMac);
            // Closing with true is the failure case: the test for a scale without FFF0 sees only
            // onConnectFail, and the early return keeps onConnected from being reported.
            closeConnection(true);
            return;
        }
        VaScaleManager scaleManager = VaScaleManager.getInstance(mContext);
        if (null != scaleManager) {
            scaleManager.onConnected(mDevice);
        }
        // Once notifications are on, the scale sends its 0x12 frame and the flow goes on from there.
        gatt.setCharacteristicNotification(notification, true);
        // setCharacteristicNotification only routes notifications on the phone side; writing
        // ENABLE_NOTIFICATION_VALUE to the descriptor is what asks the scale to send them.
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(config);
    }

    @Override
    protected void onNotify(BluetoothGattCharacteristic characteristic) {
        mFlowController.decode(characteristic);
    }

    /**
     * Writes a request's frame to the characteristic that writeType names.
     */
    @SuppressLint("MissingPermission")
    public boolean writeCharacteristic(byte[] data, String writeType) {
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService service = null == gatt ? null : gatt.getService(VaScaleUUID.VA_SCALE_SERVICE_FFF0.getUUID());
        UUID uuid = mCharacteristicTypes.get(writeType);
        BluetoothGattCharacteristic characteristic = null == service || null == uuid ? null : service.getCharacteristic(uuid);
        // Fails with a log line and false when there is no gatt, no FFF0 service, no entry for
        // writeType, or no such characteristic in the service.
        if (null == characteristic) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "can't write " + writeType + " on " + mMac);
            return false;
        }
        QNLogger.logI(VaScaleConstant.VA_TAG, ConvertUtils.uuidClip(uuid) + "       发送: " + ConvertUtils.bytes2HexString(data));
        characteristic.setValue(data);
        // BluetoothGatt.writeCharacteristic's result tells only whether the write was started; its
        // completion comes later through the GATT callback.
        return gatt.writeCharacteristic(characteristic);
    }

    @Override
    public void onDeviceAllowInteract(TaskResponseCode code) {
        VaScaleManager scaleManager = VaScaleManager.getInstance(mContext);
        if (null != scaleManager) {
            scaleManager.onDeviceAllowInteract(code, mDevice);
        }
    }

    @Override
    protected void onConnectionClosed(boolean connectFail) {
        // The flow controller is released before any listener hears of the close, on failure and
        // on disconnect alike.
        mFlowController.release();
        VaScaleManager scaleManager = VaScaleManager.getInstance(mContext);
        if (null != scaleManager) {
            if (connectFail) {
                scaleManager.onConnectFail(mDevice);
            } else {
                scaleManager.onDisconnected(mDevice);
            }
            scaleManager.removeDevice(mMac, this);
        }
    }

    @Override
    public boolean registerOrVisitUser(@NonNull VaScaleUser user) {
        // Returns true whatever the flow controller does with the request, so true means only that
        // it was handed over; the same holds for the other void forwards below.
        mFlowController.registerOrVisitUser(user);
        return true;
    }

    @Override
    public boolean deleteUserList(@NonNull List<Integer> userIdList) {
        mFlowController.deleteUsers(userIdList);
        return true;
    }

    @Override
    public boolean setScaleUnit(@NonNull WeightUnitEnum unitEnum) {
        mFlowController.setScaleUnit(unitEnum);
        return true;
    }

    @Override
    public boolean overwriteEightResistance(@NonNull EightResistanceData eightResistanceData) {
        // This method and identifyWeight pass on the flow controller's own boolean instead of a
        // fixed true.
        return mFlowController.overwriteEightResistance(eightResistanceData);
    }

    @Override
    public boolean sendAdjustVisitorData(@NonNull VaScaleData adjustVisitorDataModel) {
        mFlowController.sendVaAdjustVisitorData(adjustVisitorDataModel);
        return true;
    }

    @Override
    public boolean setMeasureFatControl(boolean isFatMeasure, boolean allowCalc) {
        mFlowController.setMeasureFatControl(isFatMeasure, allowCalc);
        return true;
    }

    @Override
    public boolean updateUserInfoWithoutVisit(@NonNull VaScaleUser user) {
        mFlowController.updateUserInfoWithoutVisit(user);
        return true;
    }

    @Override
    public boolean identifyWeight(Double weight) {
        return mFlowController.identifyWeight(weight);
    }

}

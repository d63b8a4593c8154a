package com.dravanex.blecenter.abstraction;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleProfileExecutor;

/**
 * A device's conversation: it decodes what the device notifies and queues the frames it sends on
 * its executor.
 */
public abstract class FlowControl<E extends BleProfileExecutor, D extends Decoder, V extends BaseDevice> {

    protected Context mContext;
    protected E mProfileExecutor;
    protected D mDecoder;
    protected V mDevice;
    /**
     * Main-looper handler for the flow's timers.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public abstract void decode(BluetoothGattCharacteristic characteristic);

    public abstract void passOperation(Operation operation);

    /**
     * Drops the flow's pending timers.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Tells the app, through the executor, that the device now takes operations.
     */
    protected void noticeAllowInteract(TaskResponseCode code) {
        mProfileExecutor.onDeviceAllowInteract(code);
    }

}

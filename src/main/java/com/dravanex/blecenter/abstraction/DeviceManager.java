/*
 * Base for a device module's manager: BleOperator calls onStartScan, onDeviceAppear for each
 * result and onStopScan on every registered manager, and subclasses keep their executors in
 * mDeviceMap.
 */
package com.dravanex.blecenter.abstraction;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleProfileExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device module's manager: it hears the scan and holds one executor per connected mac.
 */
public abstract class DeviceManager<E extends BleProfileExecutor, V extends BaseDevice> {

    protected Context mContext;
    protected Handler mHandler;
    /**
     * As a ConcurrentHashMap it rejects null keys and values.
     */
    protected final Map<String, E> mDeviceMap = new ConcurrentHashMap<>();

    public abstract void connect(V targetDevice, Operation operation);

    public abstract void onDeviceAppear(int callbackType, ScanResult result);

    public abstract void onStartScan();

    public abstract void onStopScan();

}

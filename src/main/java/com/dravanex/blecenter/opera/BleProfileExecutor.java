package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.feature.ComposeTask;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One GATT connection to one device and its task queue. The queue runs one task at a time; a
 * ComposeTask runs its tasks in order as one entry. GATT events are handled on the main looper.
 */
public abstract class BleProfileExecutor {

    private static final String TAG = "BleProfileExecutor";

    /**
     * True from the GATT connection until it is closed.
     */
    public volatile boolean isConnected;

    protected final Context mContext;
    protected final String mMac;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The characteristic each type name of the requests stands for.
     */
    protected final Map<String, UUID> mCharacteristicTypes = new HashMap<>();
    protected BluetoothGatt mBluetoothGatt;

    private final Deque<List<SingleTask>> mTaskQueue = new ArrayDeque<>();
    private final Deque<SingleTask> mRunningTasks = new ArrayDeque<>();
    private SingleTask mCurrentTask;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.post(() -> {
                if (gatt != mBluetoothGatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    isConnected = true;
                    discoverServices(gatt);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    QNLogger.logD(TAG, mMac + " state " + newState + ", status " + status);
                    closeConnection(!isConnected);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                if (gatt == mBluetoothGatt) {
                    BleProfileExecutor.this.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(() -> {
                if (gatt == mBluetoothGatt) {
                    onWritten();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onNotified(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotified(gatt, characteristic, value);
        }

        private void onNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The characteristic's value changes with the next notification: decode a copy.
            BluetoothGattCharacteristic received = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            received.setValue(null == value ? null : value.clone());
            mHandler.post(() -> {
                if (gatt == mBluetoothGatt) {
                    onNotify(received);
                }
            });
        }
    };

    protected BleProfileExecutor(Context context, String mac) {
        mContext = context;
        mMac = mac;
    }

    /**
     * Opens the GATT connection; a device that can't be reached reports a connect failure.
     */
    @SuppressLint("MissingPermission")
    public synchronized void connect() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = null == bluetoothManager ? null : bluetoothManager.getAdapter();
        if (null == adapter || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mMac)) {
            QNLogger.logE(TAG, "can't connect to " + mMac);
            onConnectionClosed(true);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mMac);
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        if (null == mBluetoothGatt) {
            onConnectionClosed(true);
        }
    }

    /**
     * Closes the connection and reports the device disconnected.
     */
    public void disconnect() {
        closeConnection(false);
    }

    /**
     * Closes GATT, drops the queue and reports a connect failure or a disconnection, once.
     */
    @SuppressLint("MissingPermission")
    protected synchronized void closeConnection(boolean connectFail) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (null == gatt) {
            return;
        }
        mBluetoothGatt = null;
        isConnected = false;
        gatt.disconnect();
        gatt.close();
        mTaskQueue.clear();
        mRunningTasks.clear();
        mCurrentTask = null;
        onConnectionClosed(connectFail);
    }

    @SuppressLint("MissingPermission")
    private void discoverServices(BluetoothGatt gatt) {
        if (!gatt.discoverServices()) {
            closeConnection(true);
        }
    }

    public synchronized void addTask(SingleTask task) {
        mTaskQueue.offer(Collections.singletonList(task));
        runNextTask();
    }

    public synchronized void addTask(ComposeTask task) {
        mTaskQueue.offer(task.getTasks());
        runNextTask();
    }

    private synchronized void runNextTask() {
        while (null == mCurrentTask && null != mBluetoothGatt) {
            if (mRunningTasks.isEmpty()) {
                List<SingleTask> next = mTaskQueue.poll();
                if (null == next) {
                    return;
                }
                mRunningTasks.addAll(next);
            }
            mCurrentTask = mRunningTasks.poll();
            mCurrentTask.start(this::onTaskEnd);
        }
    }

    private synchronized void onTaskEnd(SingleTask task, TaskResponseCode code) {
        if (task != mCurrentTask) {
            return;
        }
        mCurrentTask = null;
        if (TaskResponseCode.SUCCESS != code) {
            // The rest of a compose task is dropped.
            mRunningTasks.clear();
        }
        runNextTask();
    }

    private synchronized void onWritten() {
        if (null != mCurrentTask) {
            mCurrentTask.onWritten();
        }
    }

    /**
     * A reply notified on characteristic uuid: the running task takes it when its match list fits.
     */
    public synchronized void onResponseHead(byte[] receiveData, UUID uuid) {
        if (null == mCurrentTask) {
            return;
        }
        for (Map.Entry<String, UUID> type : mCharacteristicTypes.entrySet()) {
            if (type.getValue().equals(uuid)) {
                mCurrentTask.onResponse(receiveData, type.getKey());
                return;
            }
        }
    }

    /**
     * The device takes operations now.
     */
    public abstract void onDeviceAllowInteract(TaskResponseCode code);

    protected abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    /**
     * A notification from the device, as a copy of its characteristic.
     */
    protected abstract void onNotify(BluetoothGattCharacteristic characteristic);

    /**
     * The connection is closed: it failed to come up (connectFail), or it was disconnected.
     */
    protected abstract void onConnectionClosed(boolean connectFail);

}

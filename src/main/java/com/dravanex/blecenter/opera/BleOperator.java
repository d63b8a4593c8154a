/*
 * A static hub for one shared LE scan. Managers register with addScanListener. startScan takes the
 * adapter's scanner, tells every listener onStartScan and then starts. SCAN_CALLBACK passes each
 * result, single or batched, to every listener. stopScan stops the same callback, clears sScanner
 * and tells listeners onStopScan; a failed scan also goes through stopScan. sScanner doubles as
 * the running flag, and both scan methods are synchronized on the class.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.dravanex.blecenter.abstraction.DeviceManager;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's entry to Bluetooth: one LE scan whose results go to every registered manager.
 */
public final class BleOperator {

    private static final String TAG = "BleOperator";

    /**
     * A CopyOnWriteArrayList, so a listener can be added while the callback iterates without a
     * ConcurrentModificationException.
     */
    private static final List<DeviceManager<?, ?>> SCAN_LISTENERS = new CopyOnWriteArrayList<>();

    private static final ScanCallback SCAN_CALLBACK = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            for (DeviceManager<?, ?> listener : SCAN_LISTENERS) {
                listener.onDeviceAppear(callbackType, result);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Batched results are replayed one at a time as CALLBACK_TYPE_ALL_MATCHES, so
                // managers only handle single results.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            QNLogger.logE(TAG, "scan failed: " + errorCode);
            // Clearing sScanner lets a later startScan run again instead of returning early.
            stopScan();
        }
    };

    private static BluetoothLeScanner sScanner;

    private BleOperator() {
    }

    /**
     * The application context of context, or null.
     */
    public static Context getApplicationCtx(Context context) {
        return null == context ? null : context.getApplicationContext();
    }

    public static void addScanListener(DeviceManager<?, ?> deviceManager) {
        // Duplicates and null are ignored, so a manager gets each result once.
        if (null != deviceManager && !SCAN_LISTENERS.contains(deviceManager)) {
            SCAN_LISTENERS.add(deviceManager);
        }
    }

    /**
     * Starts the LE scan; false when Bluetooth is off or missing.
     */
    @SuppressLint("MissingPermission")
    public static synchronized boolean startScan(Context context) {
        // A scan that is already running counts as success, and the context is not looked at.
        if (null != sScanner) {
            return true;
        }
        BluetoothManager bluetoothManager = null == context ? null
                : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = null == bluetoothManager ? null : bluetoothManager.getAdapter();
        BluetoothLeScanner scanner = null == adapter || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (null == scanner) {
            QNLogger.logE(TAG, "Bluetooth is off");
            return false;
        }
        sScanner = scanner;
        // Listeners are told before the scan starts, so onStartScan comes before any
        // onDeviceAppear of this scan.
        for (DeviceManager<?, ?> listener : SCAN_LISTENERS) {
            listener.onStartScan();
        }
        scanner.startScan(SCAN_CALLBACK);
        return true;
    }

    @SuppressLint("MissingPermission")
    public static synchronized void stopScan() {
        if (null == sScanner) {
            return;
        }
        // Uses the same callback object as startScan, which the scanner needs to find the scan to
        // stop.
        sScanner.stopScan(SCAN_CALLBACK);
        sScanner = null;
        for (DeviceManager<?, ?> listener : SCAN_LISTENERS) {
            listener.onStopScan();
        }
    }

}

/*
 * STAND-IN: a plain stand-in for a VA body scale, a Bluetooth LE device, built on Robolectric's
 * Bluetooth shadows for the tests and the example. It is not the real scale's firmware: it advertises
 * to the running scans, accepts a GATT connection with service FFF0 (FFF1 notify, FFF2 write), sends
 * its 0x12 frame once notifications are on, and answers each well-formed frame from what it holds.
 */
package com.dravanex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dravanex.blecenter.utils.ConvertUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Plays a VA scale over Robolectric's Bluetooth shadows: the constructor intercepts each new GATT
 * connection to this mac and gives it one service with a notify and a write characteristic,
 * wrapping the app's callback in a Relay. Writing the enable-notification value to the descriptor
 * makes the scale send its 0x12 frame. Each characteristic write goes to the app first and is then
 * answered by answer(), which ignores any frame whose count and checksum do not rebuild exactly
 * and replies according to the command byte. Notifications and scan results are posted to the main
 * looper, and the user slots and stored records exist only in this object.
 */
public class StandInScale {

    /** Scale kinds, as manufacturer byte 11 advertises them. */
    public static final int VA = 0x60;
    public static final int TN = 0x61;
    public static final int EIGHT = 0x51;

    private static final UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID OTHER_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int COMPANY_ID = 0xFFFF;
    private static final int[] MODEL = {0x0A, 0xF3};

    private final Context context;
    private final String mac;
    private final int type;
    private final int scaleDivision;
    private final int scaleDivision2;
    private final int scaleDivision3;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The key of the user in each slot 1-8, null where the slot is free. */
    private final Integer[] keys = new Integer[9];
    private final List<byte[]> received = new ArrayList<>();
    private final List<byte[]> history = new ArrayList<>();
    private boolean offersService = true;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * A scale of the given kind whose 0x12 frame carries these feature bytes (0x12 bytes 10, 16 and 17).
     */
    public StandInScale(Context context, String mac, int type, int scaleDivision, int scaleDivision2, int scaleDivision3) {
        this.context = context;
        this.mac = mac;
        this.type = type;
        this.scaleDivision = scaleDivision;
        this.scaleDivision2 = scaleDivision2;
        this.scaleDivision3 = scaleDivision3;
        shadowOf(device()).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** From now on a connection finds no service FFF0. */
    public void withoutService() {
        offersService = false;
    }

    /** Frames the scale sends, in order, when asked for its records (0x22). */
    public void holdHistory(byte[]... frames) {
        history.addAll(Arrays.asList(frames));
    }

    /** Every well-formed frame written to FFF2, in order. */
    public List<byte[]> received() {
        return received;
    }

    /** Advertises once to every running scan. */
    public void advertise() {
        int users = 0;
        for (int slot = 1; slot <= 8; slot++) {
            users += hasUser(slot) ? 1 : 0;
        }
        byte[] manufacturer = new byte[14];
        manufacturer[0] = (byte) MODEL[0];
        manufacturer[1] = (byte) MODEL[1];
        manufacturer[11] = (byte) type;
        manufacturer[13] = (byte) users;
        byte[] record = ConvertUtils.objectArrayConvertToByteArray(
                0x02, 0x01, 0x06,
                0x03, 0x03, 0xF0, 0xFF,
                manufacturer.length + 3, 0xFF, COMPANY_ID & 0xFF, COMPANY_ID >> 8, manufacturer);
        ScanResult result = new ScanResult(device(), ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            main.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
        }
    }

    /** Notifies a frame on FFF1, later on the main looper, as the device would. */
    public void send(byte[] frame) {
        BluetoothGatt target = gatt;
        BluetoothGattCallback callback = appCallback;
        BluetoothGattCharacteristic characteristic = notifyCharacteristic;
        main.post(() -> {
            characteristic.setValue(frame);
            callback.onCharacteristicChanged(target, characteristic, frame);
        });
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private BluetoothDevice device() {
        return adapter().getRemoteDevice(mac);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(offersService ? FFF0 : OTHER_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(FFF1,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(FFF2,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        gatt = newGatt;
        notifyCharacteristic = notify;
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Relay(appCallback));
        main.post(() -> shadowGatt.notifyConnection(mac));
    }

    /** Passes the GATT events on to the app and hears what the app writes. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
            if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue())) {
                send(infoFrame());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            answer(frame);
        }
    }

    private byte[] infoFrame() {
        byte[] macBytes = new byte[6];
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            macBytes[5 - i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return frame(0x12, type, macBytes, 0x01, scaleDivision, 0x01, 0x00, 0x00, 0x00, 0x00,
                scaleDivision2, scaleDivision3);
    }

    private static byte[] frame(Object... parts) {
        return ConvertUtils.cmdWithCntCheckSum(parts);
    }

    private void answer(byte[] data) {
        // Well-formed: the frame its own parts make again, with the same count and checksum.
        if (data.length < 3 || !Arrays.equals(data, frame(data[0], Arrays.copyOfRange(data, 2, data.length - 1)))) {
            return;
        }
        received.add(data);
        switch (data[0] & 0xFF) {
            case 0x13:
                send(frame(0x14, type, 0x00));
                break;
            case 0x20:
                send(frame(0x21, type, 0x01));
                break;
            case 0xA0:
                answerUser(data);
                break;
            case 0xA2:
                send(frame(0xA3, hasUser(data[2] & 0xFF) ? 0x01 : 0x00));
                break;
            case 0xA4:
                send(frame(0xA5, hasUser(data[2] & 0xFF) ? data[3] : 0x00));
                break;
            case 0x1C:
                send(frame(0x1E, type, 0x01));
                break;
            case 0x22:
                for (byte[] record : history) {
                    send(record);
                }
                break;
            default:
                break;
        }
    }

    private boolean hasUser(int slot) {
        return slot >= 1 && slot <= 8 && null != keys[slot];
    }

    private void answerUser(byte[] data) {
        int operate = data[2];
        int index = data[3] & 0xFF;
        int key = ConvertUtils.twoByte2Int(data[4], data[5]);
        boolean success = false;
        switch (operate) {
            case 0x01:
                for (int slot = 1; slot <= 8 && !success; slot++) {
                    if (null == keys[slot]) {
                        keys[slot] = key;
                        index = slot;
                        success = true;
                    }
                }
                break;
            case 0x02:
                success = index == 0xFE || (hasUser(index) && keys[index] == key);
                break;
            case 0x04:
                for (int slot = 1; slot <= 8; slot++) {
                    if ((index & (1 << (slot - 1))) != 0) {
                        keys[slot] = null;
                    }
                }
                success = true;
                break;
            case 0x05:
                success = hasUser(index);
                break;
            default:
                break;
        }
        send(frame(0xA1, operate, index, success ? 0x01 : 0x00));
    }

}

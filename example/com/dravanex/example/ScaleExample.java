/*
 * Runs the library's whole flow under Robolectric against StandInScale: scan, connect, register
 * the user, measure and disconnect. Each listener is a printing proxy that logs its call and then
 * drives the next step: the scan listener connects, onDeviceAllowInteract registers the user,
 * onRegisterUserSuccess makes the scale send frames, and onGetMeasureEndData disconnects. The
 * executor's GATT events are posted to the main looper, so they are handled in the final idle.
 */
package com.dravanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.dravanex.blecenter.constant.Gender;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.stubs.StandInScale;
import com.dravanex.vascale.VaScaleManager;
import com.dravanex.vascale.abstraction.listener.VaScaleDataListener;
import com.dravanex.vascale.abstraction.listener.VaScaleEventListener;
import com.dravanex.vascale.abstraction.listener.VaScaleStatusListener;
import com.dravanex.vascale.constant.VaAlgorithm;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * An app's part, under Robolectric, against the stand-in scale:
 * {@code mvn -B -q test -Dtest=ScaleExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Without an enabled shadow adapter, startScan finds no scanner and returns false.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        StandInScale scale = new StandInScale(app, "C4:7C:8D:6A:21:0B", StandInScale.VA, 0x01, 0x00, 0x00);

        VaScaleManager.init(app);
        VaScaleManager manager = VaScaleManager.getInstance(app);
        Operation operation = new Operation();
        operation.setWeightUnit(WeightUnitEnum.UNIT_KG);
        VaScaleUser user = VaScaleUser.buildVaScaleUser(Gender.FEMALE, 30, 165.0, VaAlgorithm.DOUBLE_FREQUENCY_V1,
                0, 1234, false, true, false, 0);

        manager.setVaScaleScanListener(device -> {
            System.out.println("found: " + device);
            // Stopping first means BleOperator tells every manager onStopScan before the connect.
            BleOperator.stopScan();
            manager.connect(device, operation);
        });
        manager.setVaScaleStatusListener(printing(VaScaleStatusListener.class, (name, args) -> {
            // args[0] is the response code and args[1] the device, in the order the status
            // listener receives them.
            if (name.equals("onDeviceAllowInteract") && args[0] == TaskResponseCode.SUCCESS && user.isNeedRegister()) {
                manager.registerOrVisitUser(user, (VaScaleDevice) args[1]);
            }
        }));
        manager.setVaScaleEventListener(printing(VaScaleEventListener.class, (name, args) -> {
            if (name.equals("onRegisterUserSuccess")) {
                System.out.println("-- the user steps on the scale");
                int weight = 6425; // 64.25 kg at the scale's 0.01 kg
                for (int status = 0; status <= 2; status++) {
                    // Sends three frames with status 0, 1 and 2; only status 2 puts 243 in its
                    // two-byte field, the others send 0. Weight 6425 is 0x1919, so int2TwoByte
                    // gives 0x19 0x19. The body is 13 bytes, so cmdWithCntCheckSum makes a 15-byte
                    // frame, with count byte 0x0F after the first byte and the checksum last.
                    scale.send(ConvertUtils.cmdWithCntCheckSum(new Object[]{0x10, StandInScale.VA, user.getIndex(), status,
                            ConvertUtils.int2TwoByte(weight, false), 0x01, 0xF4, 0x01, 0xC2,
                            ConvertUtils.int2TwoByte(status == 2 ? 243 : 0, false), 0x00}));
                }
            }
        }));
        manager.setVaScaleDataListener(printing(VaScaleDataListener.class, (name, args) -> {
            if (name.equals("onGetMeasureEndData")) {
                manager.disconnect(((VaScaleDevice) args[1]).getMac());
            }
        }));

        System.out.println("scan started: " + BleOperator.startScan(app));
        scale.advertise();
        // Runs everything posted to the main looper, the executor's GATT events included, until
        // nothing is left.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Called by the proxy with the listener method's name and its arguments as passed.
     */
    interface Then {
        void run(String name, Object[] args);
    }

    /** A listener that prints each call, then does the app's part. */
    private static <T> T printing(Class<T> type, Then then) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only the printed copy has devices replaced by their macs; then gets the original
            // args, so its casts to VaScaleDevice still work.
            Object[] shown = args.clone();
            for (int i = 0; i < shown.length; i++) {
                shown[i] = shown[i] instanceof VaScaleDevice ? ((VaScaleDevice) shown[i]).getMac() : shown[i];
            }
            System.out.println(method.getName() + ": " + Arrays.toString(shown));
            then.run(method.getName(), args);
            return null;
        }));
    }

}

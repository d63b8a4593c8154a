package com.dravanex.vascale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.dravanex.blecenter.constant.Gender;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.stubs.StandInScale;
import com.dravanex.vascale.abstraction.listener.VaScaleDataListener;
import com.dravanex.vascale.abstraction.listener.VaScaleEventListener;
import com.dravanex.vascale.abstraction.listener.VaScaleStatusListener;
import com.dravanex.vascale.constant.VaAlgorithm;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: Bluetooth on, a fresh VaScaleManager whose four listeners record every call, and the
 * scan running, as an app sets them up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScaleHarness {

    protected static final String MAC = "C4:7C:8D:6A:21:0B";

    protected Application app;
    protected VaScaleManager manager;
    /**
     * Devices the scan listener reports, in arrival order; discover empties it before each
     * advertisement.
     */
    protected final List<VaScaleDevice> found = new ArrayList<>();
    /** Each listener call as its method name, and its arguments. */
    protected final List<String> events = new ArrayList<>();
    /**
     * Kept in step with events, so position i in both lists is the same call; for a listener
     * method with no parameters the proxy receives a null array.
     */
    protected final List<Object[]> eventArgs = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow adapter is switched on before anything else, because the scan asserted at the
        // end of this method runs on it.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        VaScaleManager.init(app);
        manager = VaScaleManager.getInstance(app);
        manager.setVaScaleScanListener(found::add);
        manager.setVaScaleStatusListener(recording(VaScaleStatusListener.class));
        manager.setVaScaleEventListener(recording(VaScaleEventListener.class));
        manager.setVaScaleDataListener(recording(VaScaleDataListener.class));
        assertTrue(BleOperator.startScan(app));
    }

    /** The library's singletons outlive a test in Robolectric's sandbox: start each test afresh. */
    @After
    public void forgetSingletons() throws Exception {
        // Stops the scan, then clears the static field named instance so the next getInstance
        // builds a new manager, and empties SCAN_LISTENERS so no listener from this test hears the
        // next test's scans.
        BleOperator.stopScan();
        Field instance = VaScaleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field listeners = BleOperator.class.getDeclaredField("SCAN_LISTENERS");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    private <T> T recording(Class<T> type) {
        // Each call on the proxy, whatever the method, appends its name and raw argument array at
        // the same position of the two lists and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            eventArgs.add(args);
            return null;
        }));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Operation unit(WeightUnitEnum unit) {
        Operation operation = new Operation();
        operation.setWeightUnit(unit);
        return operation;
    }

    protected static byte[] frame(Object... parts) {
        return ConvertUtils.cmdWithCntCheckSum(parts);
    }

    protected static byte[] two(int value) {
        // The tests pass values already scaled, for example 1725 for a height of 172.5.
        return ConvertUtils.int2TwoByte(value, false);
    }

    protected static VaScaleUser user(int index, int key, boolean needRegister, boolean isVisitor, int fatGrade) {
        return VaScaleUser.buildVaScaleUser(Gender.MALE, 32, 172.5, VaAlgorithm.DOUBLE_FREQUENCY_V1,
                index, key, false, needRegister, isVisitor, fatGrade);
    }

    /** The argument i of the last call of that listener method. */
    protected Object arg(String event, int i) {
        // lastIndexOf gives -1 when the method was never called, and get(-1) then throws
        // IndexOutOfBoundsException, which fails the test.
        return eventArgs.get(events.lastIndexOf(event))[i];
    }

    /** The last frame with that first byte the scale received, or null. */
    protected static byte[] lastFrame(StandInScale scale, int head) {
        byte[] last = null;
        for (byte[] frame : scale.received()) {
            // Masking with 0xFF reads the first byte unsigned, so a head such as 0xA0 (-96 as a
            // Java byte) matches; each later match replaces the earlier one.
            last = (frame[0] & 0xFF) == head ? frame : last;
        }
        return last;
    }

    protected VaScaleDevice discover(StandInScale scale) {
        // Emptied first so the result comes from this advertisement only; null means no scan
        // result reached the listener.
        found.clear();
        scale.advertise();
        idle();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Discovers and connects the scale, waits for the handshake, then forgets what it recorded. */
    protected VaScaleDevice connect(StandInScale scale) {
        VaScaleDevice device = discover(scale);
        manager.connect(device, unit(WeightUnitEnum.UNIT_KG));
        idle();
        assertTrue(events.contains("onDeviceAllowInteract"));
        // Cleared only after the assertion above has read events.
        forget(scale);
        return device;
    }

    /** Connects and registers a user into slot 1. */
    protected VaScaleUser registered(StandInScale scale, VaScaleDevice device, int fatGrade) {
        VaScaleUser user = user(0, 1234, true, false, fatGrade);
        assertTrue(manager.registerOrVisitUser(user, device));
        idle();
        assertTrue(events.contains("onRegisterUserSuccess"));
        forget(scale);
        return user;
    }

    protected void forget(StandInScale scale) {
        events.clear();
        eventArgs.clear();
        scale.received().clear();
    }

}

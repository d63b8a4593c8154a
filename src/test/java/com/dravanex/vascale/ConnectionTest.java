package com.dravanex.vascale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.stubs.StandInScale;
import com.dravanex.vascale.model.VaScaleDevice;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * Jobs 1-3: discover, connect with its handshake, disconnect.
 */
public class ConnectionTest extends ScaleHarness {

    @Test
    public void discoveryTellsTheKindOfScaleAndItsInternalModel() {
        VaScaleDevice va = discover(new StandInScale(app, "C4:7C:8D:6A:21:01", StandInScale.VA, 0, 0, 0));
        VaScaleDevice tn = discover(new StandInScale(app, "C4:7C:8D:6A:21:02", StandInScale.TN, 0, 0, 0));
        VaScaleDevice eight = discover(new StandInScale(app, "C4:7C:8D:6A:21:03", StandInScale.EIGHT, 0, 0, 0));

        assertEquals("C4:7C:8D:6A:21:01", va.getMac());
        assertTrue(va.toString().contains("\"internalModel\": \"0AF3\", \"libDeviceType\": \"VA_SCALE\""));
        assertTrue(tn.isVaTnScale() && !tn.isVaEightScale());
        assertTrue(eight.isVaEightScale() && !eight.isVaTnScale());
        assertTrue(va.checkValid() && tn.checkValid() && eight.checkValid());
    }

    @Test
    public void anotherKindOfDeviceReachesNoListener() {
        // Type 0x33 reaches no scan listener, so discover gives null.
        assertNull(discover(new StandInScale(app, MAC, 0x33, 0, 0, 0)));
    }

    @Test
    public void aDeviceWithoutMacOrKnownTypeIsNotValid() {
        // checkValid is false for a NOT_COMPANY type even with a MAC, and for an empty MAC even
        // with the VA type.
        assertFalse(new BaseDevice() { { mac = MAC; libDeviceType = LibraryDeviceType.NOT_COMPANY; } }.checkValid());
        assertFalse(new BaseDevice() { { mac = ""; libDeviceType = LibraryDeviceType.VA_SCALE; } }.checkValid());
    }

    @Test
    public void connectingRunsTheHandshakeUntilTheScaleAllowsInteraction() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0x01, 0, 0);
        VaScaleDevice device = discover(scale);
        long before = ConvertUtils.getCurrentSeconds();

        manager.connect(device, unit(WeightUnitEnum.UNIT_LB));
        idle();

        // The handshake reports onConnected, then the unit result, then onDeviceAllowInteract with
        // SUCCESS, in that order.
        assertEquals(Arrays.asList("onConnected", "onSetUnitResult", "onDeviceAllowInteract"), events.subList(0, 3));
        assertEquals(TaskResponseCode.SUCCESS, arg("onDeviceAllowInteract", 0));
        assertEquals(StandInScale.VA, device.getVaScaleInfo().getDeviceType());
        // The VA type gives ratio 0.01, so a raw weight of 6425 reads 64.25 in MeasurementTest.
        assertEquals(0.01, device.getVaScaleInfo().getWeightRatio(), 0);
        byte[] config = scale.received().get(0);
        // The first frame the scale gets is 0x13 with its type. The second, head 0x20, carries the
        // current time in bytes 3 to 6, which must lie between the readings taken before and after
        // connecting.
        assertArrayEquals(frame(0x13, StandInScale.VA, 0x02, 0x10, 0x00, 0x00, 0x00), config);
        byte[] time = scale.received().get(1);
        assertEquals(0x20, time[0]);
        long sent = ConvertUtils.diffSecondBytes2Utc(time[3], time[4], time[5], time[6]);
        assertTrue(sent >= before && sent <= ConvertUtils.getCurrentSeconds());
    }

    @Test
    public void withoutAnOperationNothingConnects() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        VaScaleDevice device = discover(scale);

        // A null operation and an operation with a null unit are both refused: there is no event
        // and no frame, and later operations on the device return false.
        manager.connect(device, null);
        manager.connect(device, unit(null));
        idle();

        assertTrue(events.isEmpty());
        assertTrue(scale.received().isEmpty());
        assertFalse(manager.registerOrVisitUser(user(1, 1, false, false, 0), device));
    }

    @Test
    public void aScaleWithoutServiceFff0FailsToConnect() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        // Without FFF0 the connection ends as a failure, so onConnectFail is the only event and
        // the device accepts no operations.
        scale.withoutService();
        VaScaleDevice device = discover(scale);

        manager.connect(device, unit(WeightUnitEnum.UNIT_KG));
        idle();

        assertEquals(Collections.singletonList("onConnectFail"), events);
        assertFalse(manager.setScaleUnit(WeightUnitEnum.UNIT_KG, device));
    }

    @Test
    public void connectingAgainReplacesTheConnection() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        VaScaleDevice device = connect(scale);

        // Connecting an already connected device first reports the old connection's
        // onDisconnected, then runs the whole handshake again, after which operations are
        // accepted.
        manager.connect(device, unit(WeightUnitEnum.UNIT_KG));
        idle();

        assertEquals(Arrays.asList("onDisconnected", "onConnected", "onSetUnitResult", "onDeviceAllowInteract"),
                events.subList(0, 4));
        assertTrue(manager.deleteUserList(Collections.singletonList(1), device));
    }

    @Test
    public void disconnectingReportsItAndForgetsTheDevice() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        VaScaleDevice device = connect(scale);

        // Disconnecting by MAC reports onDisconnected once and drops the device, so operations on
        // it return false; a null device is refused too.
        manager.disconnect(MAC);
        idle();

        assertEquals(Collections.singletonList("onDisconnected"), events);
        assertFalse(manager.registerOrVisitUser(user(1, 1, false, false, 0), device));
        assertFalse(manager.identifyWeight(60.0, device));
        assertFalse(manager.setScaleUnit(WeightUnitEnum.UNIT_KG, null));
    }

}

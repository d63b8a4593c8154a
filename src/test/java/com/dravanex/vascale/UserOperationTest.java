package com.dravanex.vascale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.constant.Gender;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.stubs.StandInScale;
import com.dravanex.vascale.constant.VaAlgorithm;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 4-11: the user operations of VaScaleManager, answered by the stand-in scale.
 */
public class UserOperationTest extends ScaleHarness {

    @Test
    public void registeringTakesTheSlotFromTheReplyAndVisitsCheckTheKey() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        VaScaleDevice device = connect(scale);
        VaScaleUser user = user(0, 1234, true, false, 0);

        assertTrue(manager.registerOrVisitUser(user, device));
        idle();

        assertEquals("onRegisterUserSuccess", events.get(0));
        assertEquals(1, user.getIndex());
        // After the head and the byte cmdWithCntCheckSum adds come operation 0x01, index 0, key
        // 1234, then 0x00, age 32 and height 172.5 as 1725 from the harness's fixed user.
        assertArrayEquals(frame(0xA0, 0x01, 0x00, two(1234), 0x00, 32, two(1725), 0x01, 0x00), scale.received().get(0));
        assertArrayEquals(frame(0x22, StandInScale.VA, two(0x03)), scale.received().get(1));
        assertEquals(1, discover(scale).getNowScaleUserCount());

        events.clear();
        // Both visits are queued before idle and the callbacks come back in call order: key 1234
        // matches slot 1, key 4321 does not.
        manager.registerOrVisitUser(user(1, 1234, false, false, 0), device);
        manager.registerOrVisitUser(user(1, 4321, false, false, 0), device);
        idle();
        assertEquals(Arrays.asList("onVisitUserSuccess", "onVisitUserFail"), events);

        events.clear();
        // Slot 1 is taken, so keys 2 to 8 fill slots 2 to 8, and the ninth request, i = 9, finds
        // no free slot and gets a failure reply.
        for (int i = 2; i <= 9; i++) {
            manager.registerOrVisitUser(user(0, i, true, false, 0), device);
            idle();
        }
        assertEquals("onRegisterUserFail", events.get(events.size() - 1));
        assertFalse(manager.registerOrVisitUser(null, device));
    }

    @Test
    public void aVisitorIsSlotFeWithKeyFfeeAndReadsNoHistory() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        VaScaleDevice device = connect(scale);
        // Index 3, key 55 and needRegister true are all overridden because the user is a visitor.
        VaScaleUser visitor = user(3, 55, true, true, 0);

        manager.registerOrVisitUser(visitor, device);
        idle();

        assertEquals(Collections.singletonList("onVisitUserSuccess"), events);
        assertEquals(0xFE, visitor.getIndex());
        assertEquals(0xFFEE, visitor.getKey());
        // Unlike a registration, no 0x22 record request follows.
        assertEquals(Collections.singletonList(0xA0), heads(scale));
        // Byte 2 is the operation, 0x02 for a visit.
        assertEquals(0x02, scale.received().get(0)[2]);
    }

    @Test
    public void deletingSendsTheMaskOfSlotsOneToEight() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        VaScaleDevice device = connect(scale);
        registered(scale, device, 0);

        // Slot 9 is outside 1 to 8 and is left out of the mask; slot 1 gives bit 0 and slot 3
        // gives bit 2, so the mask is 1 + 4 = 0x05.
        assertTrue(manager.deleteUserList(Arrays.asList(1, 3, 9), device));
        idle();

        // Operation 0x04, then the mask, then eight zero bytes.
        assertArrayEquals(frame(0xA0, 0x04, 0x05, 0, 0, 0, 0, 0, 0, 0, 0), scale.received().get(0));
        assertEquals(Collections.singletonList("onDeleteUserSuccess"), events);
        // Slot 1 is cleared, so the next advertisement counts no users.
        assertEquals(0, discover(scale).getNowScaleUserCount());
        assertFalse(manager.deleteUserList(Collections.emptyList(), device));
        assertFalse(manager.deleteUserList(null, device));
    }

    @Test
    public void aUnitTheScaleLacksFallsBackAndTheAcknowledgementIsTheResult() {
        StandInScale plain = new StandInScale(app, MAC, StandInScale.VA, 0x00, 0, 0);
        VaScaleDevice device = connect(plain);

        // With feature byte 0x00 the unit byte, byte 3 of the 0x13 frame, is 0x02 for stone and
        // 0x01 for jin; with 0x06 below, the same units give 0x10 and 0x04.
        assertTrue(manager.setScaleUnit(WeightUnitEnum.UNIT_ST, device));
        idle();
        assertEquals(0x02, lastFrame(plain, 0x13)[3]);
        assertEquals(Arrays.asList(0x13, 0x20), heads(plain).subList(0, 2));
        assertEquals("onSetUnitResult", events.get(0));
        manager.setScaleUnit(WeightUnitEnum.UNIT_JIN, device);
        idle();
        assertEquals(0x01, lastFrame(plain, 0x13)[3]);

        // The second scale needs its own address.
        StandInScale full = new StandInScale(app, "C4:7C:8D:6A:21:0C", StandInScale.VA, 0x06, 0, 0);
        VaScaleDevice fullDevice = connect(full);
        manager.setScaleUnit(WeightUnitEnum.UNIT_ST, fullDevice);
        idle();
        assertEquals(0x10, lastFrame(full, 0x13)[3]);
        manager.setScaleUnit(WeightUnitEnum.UNIT_JIN, fullDevice);
        idle();
        assertEquals(0x04, lastFrame(full, 0x13)[3]);
    }

    @Test
    public void measureFatModeSetsTheConfigBitsOnlyWhereTheScaleHasTheSwitch() {
        // Feature byte 0x10 at 0x12 byte 16 gives the scale the switch; byte 5 of the 0x13 frame
        // carries the config bits.
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0x10, 0);
        VaScaleDevice device = connect(scale);

        assertTrue(manager.setMeasureFatMode(false, true, device));
        idle();
        // (false, true) gives 0x01 and (false, false) gives 0x03 here; on the scale without the
        // switch the same call leaves 0x00.
        assertEquals(0x01, lastFrame(scale, 0x13)[5]);
        manager.setMeasureFatMode(false, false, device);
        idle();
        assertEquals(0x03, lastFrame(scale, 0x13)[5]);

        StandInScale without = new StandInScale(app, "C4:7C:8D:6A:21:0C", StandInScale.VA, 0, 0, 0);
        VaScaleDevice withoutDevice = connect(without);
        manager.setMeasureFatMode(false, false, withoutDevice);
        idle();
        assertEquals(0x00, lastFrame(without, 0x13)[5]);
    }

    @Test
    public void updatingWithoutVisitCarriesTheUserPassedIn() {
        // Feature byte 0x01 at 0x12 byte 17 lets the update go out.
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0x01);
        VaScaleDevice device = connect(scale);
        registered(scale, device, 0);
        // Same slot 1 and key 1234 as the registered user, with a new gender, age and height.
        VaScaleUser changed = VaScaleUser.buildVaScaleUser(Gender.FEMALE, 40, 160.0, VaAlgorithm.DOUBLE_FREQUENCY_V1,
                1, 1234, false, false, false, 0);

        assertTrue(manager.updateUserInfoWithoutVisit(changed, device));
        idle();

        assertArrayEquals(frame(0xA0, 0x05, 0x01, two(1234), 0x01, 40, two(1600), 0x01, 0x00), scale.received().get(0));
        assertEquals(Collections.singletonList("updateUserInfoWithoutVisitSuccess"), events);
        // The callback's second argument is the same object that was passed in.
        assertSame(changed, arg("updateUserInfoWithoutVisitSuccess", 1));

        StandInScale without = new StandInScale(app, "C4:7C:8D:6A:21:0C", StandInScale.VA, 0, 0, 0);
        VaScaleDevice withoutDevice = connect(without);
        manager.updateUserInfoWithoutVisit(changed, withoutDevice);
        idle();
        assertTrue(without.received().isEmpty());
    }

    @Test
    public void identifyingWeightNeedsTheFeatureAndAUserSlot() {
        // Feature byte 0x20 at 0x12 byte 16 enables weight identification.
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0, 0x20, 0);
        VaScaleDevice device = connect(scale);
        registered(scale, device, 0);

        assertTrue(manager.identifyWeight(64.25, device));
        idle();
        assertArrayEquals(frame(0xA2, 0x01, two(6425)), scale.received().get(0));
        assertEquals(Collections.singletonList("identifyWeightSuccess"), events);

        // After a visitor visit, whose slot is 0xFE, the call is refused, as it is for a null
        // weight and for a scale without feature byte 0x20.
        manager.registerOrVisitUser(user(0, 0, false, true, 0), device);
        idle();
        assertFalse(manager.identifyWeight(64.25, device));
        assertFalse(manager.identifyWeight(null, device));
        StandInScale without = new StandInScale(app, "C4:7C:8D:6A:21:0C", StandInScale.VA, 0, 0, 0);
        assertFalse(manager.identifyWeight(64.25, connect(without)));
    }

    @Test
    public void overwritingResistancesSendsWeightThenBothHalvesAndStopsAtAFailure() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.EIGHT, 0, 0x20, 0);
        VaScaleDevice device = connect(scale);
        registered(scale, device, 0);
        EightResistanceData data = new EightResistanceData();
        data.setWeight(64.25);
        data.setResistanceLH20(512.5);
        data.setResistanceT100(20.5);

        // One call sends three frames: the weight as 0xA2, then two 0xA4 halves of five two-byte
        // values each, marked 0x21 and 0x22.
        assertTrue(manager.overwriteEightResistance(data, device));
        idle();

        assertEquals(Arrays.asList(0xA2, 0xA4, 0xA4), heads(scale));
        // Values are in tenths: LH20 512.5 is 5125 in the first place of the first half, T100 20.5
        // is 205 in the last place of the second, and unset values are 0.
        assertArrayEquals(frame(0xA4, 0x01, 0x21, two(5125), two(0), two(0), two(0), two(0)), scale.received().get(1));
        assertArrayEquals(frame(0xA4, 0x01, 0x22, two(0), two(0), two(0), two(0), two(205)), scale.received().get(2));
        assertEquals(Arrays.asList("identifyWeightSuccess", "overwriteEightResistanceSuccess"), events);

        manager.deleteUserList(Collections.singletonList(1), device);
        idle();
        forget(scale);
        manager.overwriteEightResistance(data, device);
        idle();
        assertEquals(Collections.singletonList(0xA2), heads(scale));
        assertEquals(Collections.singletonList("identifyWeightFail"), events);
    }

    @Test
    public void adjustVisitorDataIsShortOrLongByTheScaleAndTheQueueGoesOn() {
        VaScaleData data = new VaScaleData();
        data.setBodyFatRate(22.5);
        data.setBmi(21.5);
        data.setSkeletalMuscleRate(40.5);
        data.setWaterRate(55.5);
        data.setMuscle(45.25);
        data.setBone(2.75);
        data.setVisFatLevel(7);
        StandInScale shortScale = new StandInScale(app, MAC, StandInScale.VA, 0, 0, 0);
        VaScaleDevice device = connect(shortScale);

        // The adjust call and the deletion queued right after it both go out; the adjust frame is
        // received first and raises no listener call of its own.
        assertTrue(manager.sendAdjustVisitorData(data, device));
        manager.deleteUserList(Collections.singletonList(2), device);
        idle();
        // Short form for feature byte 0 at 0x12 byte 17: 0x10, then body fat 22.5, BMI 21.5 and
        // skeletal muscle 40.5, all in tenths.
        assertArrayEquals(frame(0x1C, StandInScale.VA, 0x10, two(225), two(215), two(405)), shortScale.received().get(0));
        assertEquals(Collections.singletonList("onDeleteUserSuccess"), events);

        StandInScale longScale = new StandInScale(app, "C4:7C:8D:6A:21:0C", StandInScale.VA, 0, 0, 0x01);
        manager.sendAdjustVisitorData(data, connect(longScale));
        idle();
        // With feature byte 0x01 the frame goes on with water 55.5 in tenths, muscle 45.25 and
        // bone 2.75 in hundredths, and visceral fat level 7 as it is.
        assertArrayEquals(frame(0x1C, StandInScale.VA, 0x10, two(225), two(215), two(405), two(555), two(4525),
                two(275), two(7)), longScale.received().get(0));
    }

    private static List<Integer> heads(StandInScale scale) {
        // First bytes are read unsigned, so 0xA0 is 160 and compares equal to the literal.
        List<Integer> heads = new ArrayList<>();
        for (byte[] frame : scale.received()) {
            heads.add(frame[0] & 0xFF);
        }
        return heads;
    }

}

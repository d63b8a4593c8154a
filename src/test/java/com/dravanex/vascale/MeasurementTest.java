package com.dravanex.vascale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.stubs.StandInScale;
import com.dravanex.vascale.constant.VaScaleDataType;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 12-14: weighings and stored records of VA, TN and eight-electrode scales, from the frames the
 * stand-in scale notifies to the data listener.
 */
public class MeasurementTest extends ScaleHarness {

    /**
     * A measure time in the past, which stored records must keep unchanged.
     */
    private static final long TIME = 946684800L + 0x30000000L;

    /** A VA or TN 0x10 frame: user 1, resistances 500 and 450. */
    private static byte[] measure(int type, int status, int weight, int fat, int heartRate) {
        // In the tests below, status 0 leads to real-time data, status 1 to fat-measuring data and
        // status 2 to final data.
        return frame(0x10, type, 0x01, status, two(weight), two(500), two(450), two(fat), heartRate);
    }

    /** 0x15 or 0x24: bmi 21.8, water 55.5, muscle raw 450, visceral fat 7, body age 30, bmr 1500, protein 18.0. */
    private static byte[] second(int head, Object... eightTail) {
        Object[] parts = {head, 0x00, two(218), two(555), two(450), 7, 30, two(1500), two(180)};
        // copyOf pads the common parts with nulls and arraycopy fills them with eightTail, so
        // frame gets one flat list. The eight-electrode set puts body fat 243 and heart rate 72
        // there.
        Object[] all = Arrays.copyOf(parts, parts.length + eightTail.length);
        System.arraycopy(eightTail, 0, all, parts.length, eightTail.length);
        return frame(all);
    }

    /** 0x16 or 0x25: heart index 2.5, bone raw 40, lean mass raw 800, subcutaneous fat 20.0, skeletal muscle 40.5, score 85.5, shape 3. */
    private static byte[] third(int head) {
        return frame(head, 0x00, 25, two(40), two(800), two(200), two(405), two(855), 3);
    }

    private VaScaleData data(String event) {
        return (VaScaleData) arg(event, 0);
    }

    @Test
    public void weightWhileSettlingAndWhileMeasuringFatOnEachKind() {
        StandInScale va = new StandInScale(app, MAC, StandInScale.VA, 0x01, 0, 0);
        connect(va);
        // At the VA ratio of 0.01, 6425 reads 64.25; status 0 goes to onGetRealTimeData and status
        // 1 to onGetMeasuringFatData.
        va.send(measure(StandInScale.VA, 0, 6425, 0, 0));
        va.send(measure(StandInScale.VA, 1, 6430, 0, 0));
        idle();
        assertEquals(Arrays.asList("onGetRealTimeData", "onGetMeasuringFatData"), events);
        assertEquals(64.25, data("onGetRealTimeData").getWeight(), 0);
        assertEquals(VaScaleDataType.MEASURING_FAT, data("onGetMeasuringFatData").getDataType());

        StandInScale tn = new StandInScale(app, "C4:7C:8D:6A:21:0C", StandInScale.TN, 0x00, 0, 0);
        connect(tn);
        // A TN weight of 645 reads 64.5, which is a ratio of 0.1.
        tn.send(measure(StandInScale.TN, 0, 645, 0, 0));
        idle();
        assertEquals(64.5, data("onGetRealTimeData").getWeight(), 0);

        StandInScale eight = new StandInScale(app, "C4:7C:8D:6A:21:0D", StandInScale.EIGHT, 0x01, 0, 0);
        connect(eight);
        eight.send(frame(0x10, 0x01, 0x01, 0x11, two(6425)));
        idle();
        assertEquals(Arrays.asList("onGetMeasuringFatData"), events);
        assertEquals(64.25, data("onGetMeasuringFatData").getWeight(), 0);
        assertNull(lastFrame(va, 0x1F));
        assertNull(lastFrame(eight, 0x1F));
    }

    @Test
    public void aVaScalesFinalResultIsAcknowledged() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0x21, 0, 0);
        connect(scale);

        // Fat 243 reads 24.3, heart rate 72 and resistance 500 pass through as they are, and the
        // scale is acknowledged with 0x1F, its type and 0x10.
        scale.send(measure(StandInScale.VA, 2, 6425, 243, 72));
        idle();

        VaScaleData end = data("onGetMeasureEndData");
        assertEquals(VaScaleDataType.MEASURE_END, end.getDataType());
        assertEquals(64.25, end.getWeight(), 0);
        assertEquals(24.3, end.getBodyFatRate(), 0);
        assertEquals(72, end.getHeartRate());
        assertEquals(500, end.getResistance50(), 0);
        assertArrayEquals(frame(0x1F, StandInScale.VA, 0x10), lastFrame(scale, 0x1F));
    }

    @Test
    public void aTnResultIsThreeFramesInOrderAndGradeModeScalesByWeight() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.TN, 0x00, 0, 0);
        VaScaleDevice device = connect(scale);
        registered(scale, device, 1);

        // A final frame followed straight by the third frame, skipping the 0x15 one, produces no
        // result.
        scale.send(measure(StandInScale.TN, 2, 645, 243, 99));
        scale.send(third(0x16));
        idle();
        assertTrue(events.isEmpty());

        // With 0x10, 0x15 and 0x16 in order the result arrives. Muscle, bone and lean mass raw
        // values are thousandths of weight, so muscle is 0.45 × 64.5.
        scale.send(measure(StandInScale.TN, 2, 645, 243, 99));
        scale.send(second(0x15));
        scale.send(third(0x16));
        idle();

        VaScaleData end = data("onGetMeasureEndData");
        assertEquals(64.5, end.getWeight(), 0);
        assertEquals(24.3, end.getBodyFatRate(), 0);
        assertEquals(21.8, end.getBmi(), 0);
        assertEquals(0.45 * 64.5, end.getMuscle(), 1e-9);
        assertEquals(1500, end.getBmr());
        assertEquals(0.04 * 64.5, end.getBone(), 1e-9);
        assertEquals(0.8 * 64.5, end.getLbm(), 1e-9);
        assertEquals(85.5, end.getBodyScore(), 0);
        assertEquals(3, end.getBodyShape());
        // Heart rate 99 and heart index 25 were sent, yet this TN result reports both as 0.
        assertEquals(0, end.getHeartRate());
        assertEquals(0, end.getHeartIndex(), 0);
        assertArrayEquals(frame(0x1F, StandInScale.TN, 0x10), lastFrame(scale, 0x1F));
    }

    @Test
    public void anEightElectrodeResultIsFiveFramesAndABrokenOrLateSetIsAskedAgain() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.EIGHT, 0x21, 0, 0);
        VaScaleDevice device = connect(scale);
        registered(scale, device, 0);
        // The three 0x10 packets, marked 0x31 to 0x33, carry segment resistances in tenths: 5001
        // reads 500.1, 4003 gives 400.3 and 3002 gives 300.2.
        byte[] first = frame(0x10, 0x01, 0x02, 0x31, two(6425), two(5001), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        byte[] secondPacket = frame(0x10, two(0), 0x32, two(0), two(0), two(4003), 0, 0, 0, 0, 0, 0, 0, 0);
        byte[] thirdPacket = frame(0x10, two(0), 0x33, two(0), two(0), two(0), two(0), two(3002), two(250), 80);
        // For this kind of scale the 0x15 frame also carries body fat 243 and heart rate 72 at its
        // tail.
        byte[] bodyFat = second(0x15, two(243), 72);
        List<byte[]> wholeSet = Arrays.asList(first, secondPacket, thirdPacket, bodyFat, third(0x16));

        wholeSet.forEach(scale::send);
        idle();
        VaScaleData end = data("onGetMeasureEndData");
        assertEquals(64.25, end.getWeight(), 0);
        assertEquals(500.1, end.getOriginLeftHand20(), 0);
        assertEquals(400.3, end.getOriginTrunk100(), 0);
        assertEquals(300.2, end.getTrunk100(), 0);
        assertEquals(24.3, end.getBodyFatRate(), 0);
        assertEquals(72, end.getHeartRate());
        // Here the heart index 25 from the 0x16 frame does read 2.5, unlike on TN.
        assertEquals(2.5, end.getHeartIndex(), 0);
        assertArrayEquals(frame(0x1F, StandInScale.EIGHT, 0x10), lastFrame(scale, 0x1F));

        forget(scale);
        // A set missing the 0x33 packet is answered with 0x1F, the type and 0xFF instead of an
        // acknowledgement.
        Arrays.asList(first, secondPacket, bodyFat, third(0x16)).forEach(scale::send);
        idle();
        assertArrayEquals(frame(0x1F, StandInScale.EIGHT, 0xFF), lastFrame(scale, 0x1F));

        scale.received().clear();
        // A lone first packet gets no reply at once. After three seconds without the rest, the
        // scale is sent the same 0xFF frame, and a full set sent afterwards yields exactly one
        // result.
        scale.send(first);
        idle();
        assertTrue(scale.received().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertArrayEquals(frame(0x1F, StandInScale.EIGHT, 0xFF), lastFrame(scale, 0x1F));
        wholeSet.forEach(scale::send);
        idle();
        assertEquals(Collections.singletonList("onGetMeasureEndData"), events);
    }

    @Test
    public void aCallbackPostedBeforeItsListenerIsClearedStillRuns() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0x01, 0, 0);
        connect(scale);
        scale.send(measure(StandInScale.VA, 0, 6425, 0, 0));
        // By the time the listener is cleared after two looper tasks, the real-time callback is
        // already posted, and it still reaches the old listener.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        manager.setVaScaleDataListener(null);
        idle();
        assertEquals(Collections.singletonList("onGetRealTimeData"), events);
    }

    @SuppressWarnings("unchecked")
    private List<VaScaleData> recordsAfterRegistering(StandInScale scale, VaScaleDevice device) {
        // The records are read after registering a user, from the first argument of
        // onGetStorageData.
        manager.registerOrVisitUser(user(0, 1234, true, false, 0), device);
        idle();
        return (List<VaScaleData>) arg("onGetStorageData", 0);
    }

    @Test
    public void vaRecordsArriveTogetherOnceTotalEqualsIndex() {
        StandInScale scale = new StandInScale(app, MAC, StandInScale.VA, 0x01, 0, 0);
        VaScaleDevice device = connect(scale);
        byte[] past = ConvertUtils.diffSecondUtc2Bytes(TIME);
        byte[] future = ConvertUtils.diffSecondUtc2Bytes(ConvertUtils.getCurrentSeconds() + 100000);
        // Two 0x23 frames, with total 2 and indexes 1 and 2, arrive as one list in a single
        // onGetStorageData call.
        scale.holdHistory(
                frame(0x23, StandInScale.VA, 2, 1, 0x01, past, two(6425), two(500), two(450), two(243), 0),
                frame(0x23, StandInScale.VA, 2, 2, 0x01, future, two(6530), two(0xFFFF), two(450), two(240), 0));

        List<VaScaleData> records = recordsAfterRegistering(scale, device);

        assertEquals(1, events.stream().filter("onGetStorageData"::equals).count());
        assertEquals(2, records.size());
        assertEquals(VaScaleDataType.STORAGE, records.get(0).getDataType());
        assertEquals(TIME, records.get(0).getMeasureTime());
        assertEquals(64.25, records.get(0).getWeight(), 0);
        assertEquals(24.3, records.get(0).getBodyFatRate(), 0);
        // The second record's future time is clamped to now, and its resistance of 0xFFFF reads as
        // 0.
        assertTrue(records.get(1).getMeasureTime() <= ConvertUtils.getCurrentSeconds());
        assertEquals(0, records.get(1).getResistance50(), 0);
    }

    @Test
    public void tnAndEightElectrodeRecordsAreSetsOfFrames() {
        byte[] time = ConvertUtils.diffSecondUtc2Bytes(TIME);
        StandInScale tn = new StandInScale(app, MAC, StandInScale.TN, 0x00, 0, 0);
        // A TN record is a 0x23 frame followed by 0x24 and 0x25, built with the same helpers as
        // 0x15 and 0x16. They merge into one record with bmi 21.8 and skeletal muscle 40.5.
        tn.holdHistory(frame(0x23, StandInScale.TN, 1, 1, 0x01, time, two(645), two(500), two(450), two(243), 0),
                second(0x24), third(0x25));
        VaScaleData tnRecord = recordsAfterRegistering(tn, connect(tn)).get(0);
        assertEquals(64.5, tnRecord.getWeight(), 0);
        assertEquals(TIME, tnRecord.getMeasureTime());
        assertEquals(21.8, tnRecord.getBmi(), 0);
        assertEquals(40.5, tnRecord.getSkeletalMuscleRate(), 0);

        StandInScale eight = new StandInScale(app, "C4:7C:8D:6A:21:0C", StandInScale.EIGHT, 0x00, 0, 0);
        // An eight-electrode record is three 0x23 packets marked 0x31 to 0x33, plus 0x24 and 0x25.
        // It decodes into a single record with the same resistances as the live set.
        eight.holdHistory(
                frame(0x23, 1, 1, 0x31, time, two(645), two(5001), two(0), two(0), two(0)),
                frame(0x23, 0x00, 0x00, 0x32, two(0), two(0), two(0), two(0), two(4003), two(0), two(0)),
                frame(0x23, 0x00, 0x00, 0x33, two(0), two(0), two(0), two(0), two(0), two(0), two(3002)),
                second(0x24, two(243), 0), third(0x25));
        List<VaScaleData> eightRecords = recordsAfterRegistering(eight, connect(eight));
        assertEquals(1, eightRecords.size());
        assertEquals(TIME, eightRecords.get(0).getMeasureTime());
        assertEquals(64.5, eightRecords.get(0).getWeight(), 0);
        assertEquals(500.1, eightRecords.get(0).getOriginLeftHand20(), 0);
        assertEquals(400.3, eightRecords.get(0).getOriginTrunk100(), 0);
        assertEquals(300.2, eightRecords.get(0).getTrunk100(), 0);
        assertEquals(24.3, eightRecords.get(0).getBodyFatRate(), 0);
        assertEquals(55.5, eightRecords.get(0).getWaterRate(), 0);
    }

}

/*
 * Robolectric tests that pin down several ConvertUtils rules: the frame layout, the two-byte,
 * one-byte and nibble conversions, and the four-byte time format with its clamping. They also
 * check when a WriteRequest ends and with which code.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.utils.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame rules every job rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Test
    public void aFrameCarriesItsLengthAndTheLowByteOfItsSum() {
        // Length 5 counts the three parts plus the length and checksum bytes. The checksum is
        // 0x1F+0x05+0x0B+0x10 = 0x3F, so the length byte is summed too.
        assertArrayEquals(new byte[]{0x1F, 0x05, 0x0B, 0x10, 0x3F}, ConvertUtils.cmdWithCntCheckSum(new Object[]{0x1F, 0x0B, 0x10}));
        // A byte[] part is spliced in flat: 0x7FFF adds 0x7F and 0xFF, and the length becomes 6.
        // The sum 0x22+0x06+0xA0+0x7F+0xFF = 0x246 keeps only its low byte, 0x46.
        assertArrayEquals(new byte[]{0x22, 0x06, (byte) 0xA0, 0x7F, (byte) 0xFF, 0x46},
                ConvertUtils.cmdWithCntCheckSum(new Object[]{0x22, 0xA0, ConvertUtils.int2TwoByte(0x7FFF, false)}));
    }

    @Test
    public void twoByteValuesAreUnsignedBigEndianRoundedToTheRatio() {
        assertArrayEquals(new byte[]{0x19, 0x19}, ConvertUtils.int2TwoByte(6425, false));
        assertEquals(0xFFFE, ConvertUtils.twoByte2Int((byte) 0xFF, (byte) 0xFE));
        // 0x1A0B is 6667, so ratio 0.01 gives 66.67 and 0.1 gives 666.7; the zero delta requires
        // the product to be rounded to the ratio's decimals.
        assertEquals(66.67, ConvertUtils.twoByte2Double((byte) 0x1A, (byte) 0x0B, 0.01), 0);
        assertEquals(666.7, ConvertUtils.twoByte2Double((byte) 0x1A, (byte) 0x0B, 0.1), 0);
        // One byte is read unsigned as well: 0xF3 is 243, and times 0.1 that gives 24.3.
        assertEquals(24.3, ConvertUtils.byte2Double((byte) 0xF3, 0.1), 0);
        assertEquals(0x0C, ConvertUtils.byteHighFourBit2Int((byte) 0xC3));
        assertEquals(0x03, ConvertUtils.byteLowFourBit2Int((byte) 0xC3));
    }

    @Test
    public void timeIsFourBytesOfSecondsSince2000BothWays() {
        // The stored value 0x8102030A has its top bit set, so the round trip shows that the four
        // bytes are read back unsigned.
        long utc = 946684800L + 0x8102030AL;
        byte[] bytes = ConvertUtils.diffSecondUtc2Bytes(utc);
        assertArrayEquals(new byte[]{(byte) 0x81, 0x02, 0x03, 0x0A}, bytes);
        assertEquals(utc, ConvertUtils.diffSecondBytes2Utc(bytes[0], bytes[1], bytes[2], bytes[3]));
        long now = ConvertUtils.getCurrentSeconds();
        // A time after now is clamped to now, with one second of slack for the clock ticking
        // between calls.
        assertTrue(ConvertUtils.fixMeasureTime(now + 1000) <= now + 1);
        assertEquals(utc - 0x80000000L, ConvertUtils.fixMeasureTime(utc - 0x80000000L));
        assertEquals(0, ConvertUtils.fixResistance(0xFFFF));
        assertEquals(0xFFFE, ConvertUtils.fixResistance(0xFFFE));
    }

    @Test
    public void aReplyEndsTheRequestOnlyWhenItFitsTheMatchListOnTheNotifyType() {
        List<byte[]> written = new ArrayList<>();
        List<byte[]> handled = new ArrayList<>();
        List<TaskResponseCode> ended = new ArrayList<>();
        // A reply must have 0xA1 at index 0 and 0x04 at index 2.
        WriteRequest request = WriteRequest.buildResponseWriteRequest(new byte[]{0x01}, "write", "notify",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0xA1), new Pair<>(2, (byte) 0x04)),
                (data, type) -> written.add(data), (data, task) -> {
                    handled.add(data);
                    task.acceptResponse(TaskResponseCode.DELETE_USER_FAIL);
                });

        request.start((task, code) -> ended.add(code));
        request.onWritten();
        // Each of these is ignored: index 2 is 0x05, the frame has no index 2, and the matching
        // frame arrives on the write type rather than notify.
        request.onResponse(new byte[]{(byte) 0xA1, 0x06, 0x05, 0x00}, "notify");
        request.onResponse(new byte[]{(byte) 0xA1, 0x06}, "notify");
        request.onResponse(new byte[]{(byte) 0xA1, 0x06, 0x04, 0x00}, "write");
        assertEquals(1, written.size());
        assertTrue(handled.isEmpty() && ended.isEmpty());

        // Only now does the handler run, and the code it accepts becomes the end code.
        request.onResponse(new byte[]{(byte) 0xA1, 0x06, 0x04, 0x00}, "notify");
        assertEquals(1, handled.size());
        assertEquals(TaskResponseCode.DELETE_USER_FAIL, ended.get(0));
    }

    @Test
    public void aPlainWriteEndsOnceWrittenAndAFailedOneAtOnce() {
        List<TaskResponseCode> ended = new ArrayList<>();
        SingleTask.OnTaskEndListener end = (task, code) -> ended.add(code);
        WriteRequest.buildWriteRequest(new byte[]{0x01}, "write", (data, type) -> true).start(end);
        assertTrue(ended.isEmpty());

        WriteRequest written = WriteRequest.buildWriteRequest(new byte[]{0x01}, "write", (data, type) -> true);
        written.start(end);
        written.onWritten();
        WriteRequest.buildWriteRequest(new byte[]{0x01}, "write", (data, type) -> false).start(end);
        // A plain write ends only after onWritten, and then with SUCCESS; a sender returning false
        // ends the request at once with a null code.
        assertEquals(TaskResponseCode.SUCCESS, ended.get(0));
        assertNull(ended.get(1));
    }

}

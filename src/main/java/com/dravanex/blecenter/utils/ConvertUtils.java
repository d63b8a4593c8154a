package com.dravanex.blecenter.utils;

import android.util.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Byte and frame conversions shared by the device modules.
 * <p>
 * A frame is its first byte, a count byte (the whole frame's length, checksum included), the rest,
 * and a checksum: the low byte of the sum of all bytes before it.
 */
public final class ConvertUtils {

    /**
     * 2000-01-01T00:00:00Z in UTC seconds: the scales count time from there.
     */
    private static final long SECONDS_2000 = 946684800L;

    private ConvertUtils() {
    }

    /**
     * Builds a frame from its parts: an Integer or Byte is one byte, a byte[] its bytes.
     */
    public static byte[] cmdWithCntCheckSum(Object[] cmd) {
        byte[] body = objectArrayConvertToByteArray(cmd);
        byte[] frame = new byte[body.length + 2];
        frame[0] = body[0];
        frame[1] = (byte) frame.length;
        System.arraycopy(body, 1, frame, 2, body.length - 1);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * A reply matches the list when data[position] == value for every pair.
     */
    @SafeVarargs
    public static List<Pair<Integer, Byte>> createMatchByteList(Pair<Integer, Byte>... matches) {
        return Arrays.asList(matches);
    }

    public static byte[] objectArrayConvertToByteArray(Object... parts) {
        int length = 0;
        for (Object part : parts) {
            length += part instanceof byte[] ? ((byte[]) part).length : 1;
        }
        byte[] bytes = new byte[length];
        int position = 0;
        for (Object part : parts) {
            if (part instanceof byte[]) {
                byte[] partBytes = (byte[]) part;
                System.arraycopy(partBytes, 0, bytes, position, partBytes.length);
                position += partBytes.length;
            } else {
                bytes[position++] = ((Number) part).byteValue();
            }
        }
        return bytes;
    }

    public static byte[] int2TwoByte(int value, boolean littleEndian) {
        return int2Bytes(value, 2, littleEndian);
    }

    /**
     * The low length bytes of value, big-endian unless littleEndian.
     */
    public static byte[] int2Bytes(long value, int length, boolean littleEndian) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            byte b = (byte) (value >> (8 * (length - 1 - i)));
            bytes[littleEndian ? length - 1 - i : i] = b;
        }
        return bytes;
    }

    /**
     * Unsigned big-endian.
     */
    public static int twoByte2Int(byte high, byte low) {
        return (byte2Int(high) << 8) | byte2Int(low);
    }

    /**
     * The two-byte value times ratio, rounded to the ratio's decimals: 0x1A 0x0B at 0.01 gives 66.67.
     */
    public static double twoByte2Double(byte high, byte low, double ratio) {
        return scale(twoByte2Int(high, low), ratio);
    }

    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    public static double byte2Double(byte b, double ratio) {
        return scale(byte2Int(b), ratio);
    }

    private static double scale(int value, double ratio) {
        BigDecimal ratioDecimal = BigDecimal.valueOf(ratio);
        int decimals = Math.max(0, ratioDecimal.stripTrailingZeros().scale());
        return BigDecimal.valueOf(value).multiply(ratioDecimal).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static int byteHighFourBit2Int(byte b) {
        return (b >> 4) & 0x0F;
    }

    public static int byteLowFourBit2Int(byte b) {
        return b & 0x0F;
    }

    /**
     * UTC seconds now.
     */
    public static long getCurrentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Four big-endian bytes of the seconds from 2000-01-01T00:00:00Z to utc.
     */
    public static byte[] diffSecondUtc2Bytes(long utc) {
        return int2Bytes(utc - SECONDS_2000, 4, false);
    }

    /**
     * The inverse of diffSecondUtc2Bytes.
     */
    public static long diffSecondBytes2Utc(byte b0, byte b1, byte b2, byte b3) {
        long diff = ((long) byte2Int(b0) << 24) | (byte2Int(b1) << 16) | (byte2Int(b2) << 8) | byte2Int(b3);
        return diff + SECONDS_2000;
    }

    /**
     * A stored time later than now becomes now.
     */
    public static long fixMeasureTime(long utc) {
        return Math.min(utc, getCurrentSeconds());
    }

    /**
     * 0xFFFF is sent when there is no reading: it becomes 0.
     */
    public static int fixResistance(int resistance) {
        return resistance == 0xFFFF ? 0 : resistance;
    }

    /**
     * Six bytes as "AA:BB:CC:DD:EE:FF".
     */
    public static String byte2Mac(byte[] mac) {
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(String.format(Locale.US, "%02X", b));
        }
        return builder.toString();
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02X ", b));
        }
        return builder.toString().trim();
    }

    /**
     * The 16-bit short form of a Bluetooth base UUID, e.g. "FFF1".
     */
    public static String uuidClip(UUID uuid) {
        return uuid.toString().substring(4, 8).toUpperCase(Locale.US);
    }

}

package app.card.packet;

import android.util.Base64;

import app.util.ByteUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;


import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Value helpers for the card code: converts the loosely typed values of the parsed JSON maps,
 * formats text, compares dates, and builds and checks the byte fields of the card packets
 * (big-endian, with a two-byte CRC-16 check value).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The value's text, or null for null.
     */
    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    public static String toStringValue(Object value) {
        return asString(value);
    }

    /**
     * The value's text, or "" for null.
     */
    public static String toSafeString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String toStr(Object value) {
        return toSafeString(value);
    }

    public static String toStringSafe(Object value) {
        return toSafeString(value);
    }

    public static String f(Object value) {
        return toSafeString(value);
    }

    /**
     * A number as plain integer text where it has no fraction (a parsed 1.6E12 gives
     * "1600000000000"); other values as their text, null as null.
     */
    public static String numberToString(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return asString(value);
    }

    /**
     * A number or numeric text as a long; 0 for null.
     */
    public static long asLong(Object value) {
        if (value == null) return 0L;
        if (value instanceof Number) return ((Number) value).longValue();
        return new BigDecimal(value.toString().trim()).longValue();
    }

    public static int toInt(Object value) {
        return (int) asLong(value);
    }

    /**
     * A Boolean as it is, text as "true"/"false"; false for null.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public static boolean a(Object value) {
        return toBoolean(value);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean a(String text) {
        return isEmpty(text);
    }

    /**
     * True when the value is present and its text is not empty.
     */
    public static boolean hasValue(Object value) {
        return !isEmpty(asString(value));
    }

    /**
     * A map value as a HashMap, or JSON object text parsed into one; null otherwise.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> toMap(Object value) {
        if (value instanceof HashMap) return (HashMap<String, Object>) value;
        if (value instanceof Map) return new HashMap<>((Map<String, Object>) value);
        if (value instanceof String) return JsonConverter.getInstance().jsonToMap((String) value);
        return null;
    }

    /**
     * Like toMap, but an empty map where there is none.
     */
    public static HashMap<String, Object> asMap(Object value) {
        HashMap<String, Object> map = toMap(value);
        return map != null ? map : new HashMap<>();
    }

    /**
     * The number under key in a map value; 0 when the map or the entry is missing.
     */
    public static double getDouble(Object map, String key) {
        Object value = map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
        if (value == null) return 0.0d;
        if (value instanceof Number) return ((Number) value).doubleValue();
        return Double.parseDouble(value.toString());
    }

    /**
     * Jackson rather than Gson: Gson writes null for anonymous HashMap subclasses, such as the
     * badge lists that BadgeSheet.sendBadges builds.
     */
    public static String toJson(Object value) {
        try {
            return new ObjectMapper().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The log records as the JSON array text that the upload sends.
     */
    public static String formatLogs(HashMap[] logs) {
        return toJson(logs);
    }

    /**
     * String.format with a fixed locale, so numbers in the text (such as SVG coordinates) keep '.'
     * and Latin digits.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * Rounds to two decimal places.
     */
    public static double round(double value) {
        return Math.round(value * 100.0d) / 100.0d;
    }

    /**
     * Whole days from the second date to the first (first minus second), both parsed with
     * format; 0 when either cannot be parsed.
     */
    public static long daysBetween(SimpleDateFormat format, String first, String second) {
        try {
            long diff = format.parse(first).getTime() - format.parse(second).getTime();
            return Math.round(diff / 86400000.0d);
        } catch (ParseException e) {
            return 0L;
        }
    }

    public static long compareDates(SimpleDateFormat format, String first, String second) {
        return daysBetween(format, first, second);
    }

    /**
     * Two-byte check value: CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF),
     * big-endian.
     */
    public static byte[] checksum(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return ByteUtil.lengthToBytes(crc);
    }

    public static byte[] hash(byte[] data) {
        return checksum(data);
    }

    /**
     * True when expected is the check value of data.
     */
    public static boolean verifyChecksum(byte[] expected, byte[] data) {
        return Arrays.equals(expected, checksum(data));
    }

    public static boolean checkChecksum(byte[] expected, byte[] data) {
        return verifyChecksum(expected, data);
    }

    public static boolean matches(byte[] expected, byte[] data) {
        return verifyChecksum(expected, data);
    }

    public static int bytesToInt(byte[] data) {
        return ByteUtil.toInt(data);
    }

    public static short bytesToShort(byte[] data) {
        return (short) ByteUtil.toInt(data);
    }

    public static byte[] intToBytes(int value) {
        return ByteUtil.intToBytes(value);
    }

    public static byte[] toBytes(int value) {
        return intToBytes(value);
    }

    public static byte[] intToShortBytes(int value) {
        return ByteUtil.lengthToBytes(value);
    }

    public static byte[] lengthBytes(int length) {
        return ByteUtil.lengthToBytes(length);
    }

    public static byte[] toLengthBytes(int length) {
        return ByteUtil.lengthToBytes(length);
    }

    public static byte[] concat(byte[]... arrays) {
        return ByteUtil.concat(arrays);
    }

    public static byte[] join(byte[]... arrays) {
        return ByteUtil.concat(arrays);
    }

    /**
     * Reverses the array in place.
     */
    public static void reverse(byte[] data) {
        ByteUtil.reverse(data);
    }

    public static void transform(byte[] data) {
        ByteUtil.reverse(data);
    }

    public static String toHex(byte[] data) {
        return ByteUtil.toHex(data);
    }

    public static String toHexString(byte[] data) {
        return ByteUtil.toHex(data);
    }

    /**
     * Bytes as hex text; ByteUtil.unwrap turns it back.
     */
    public static String encode(byte[] data) {
        return ByteUtil.toHex(data);
    }

    /**
     * Base64 text to bytes; flags are android.util.Base64's.
     */
    public static byte[] decodeBase(String text, int flags) {
        return Base64.decode(text, flags);
    }

    /**
     * The value's text cut to its last length characters, or padded with leading '0's to length:
     * ("0000180a", 4) gives "180a".
     */
    public static String fixLength(Object value, int length) {
        String text = toSafeString(value);
        if (text.length() >= length) return text.substring(text.length() - length);
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }
}

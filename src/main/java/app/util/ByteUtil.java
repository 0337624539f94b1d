package app.util;

import android.os.Build;

import okio.ByteString;

/**
 * Byte helpers for the card, BLE and NFC packets: concatenation, hex text, int conversions and
 * reversal. Multi-byte values are big-endian (most significant byte first), as the packet code
 * writes its own lengths; callers reverse the bytes where the wire wants the other order.
 * Hex text is lower case.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static String toHex(byte[] data) {
        return data == null ? "" : ByteString.of(data).hex();
    }

    public static String toHex(byte b) {
        return toHex(new byte[]{b});
    }

    public static String byteToHex(byte b) {
        return toHex(b);
    }

    public static String bytesToHex(byte[] data) {
        return toHex(data);
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    public static String toHexPair(byte[] data) {
        return toHex(data);
    }

    public static String formatHex(byte[] data) {
        return toHex(data);
    }

    /**
     * Hex text to bytes, two digits a byte; throws IllegalArgumentException on other text.
     */
    public static byte[] hexToBytes(String hex) {
        return ByteString.decodeHex(hex).toByteArray();
    }

    public static byte[] toBytes(String hex) {
        return hexToBytes(hex);
    }

    /**
     * Back to bytes from the text that StringUtils.encode made of them.
     */
    public static byte[] unwrap(String text) {
        return hexToBytes(text);
    }

    /**
     * Four bytes, big-endian.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] intBytes(int value) {
        return intToBytes(value);
    }

    /**
     * A one-byte value, such as a flag that readers take from index 0.
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) value};
    }

    /**
     * Two-byte length, big-endian.
     */
    public static byte[] lengthToBytes(int length) {
        return new byte[]{(byte) (length >>> 8), (byte) length};
    }

    /**
     * The value in as few big-endian bytes as it needs, at least one.
     */
    public static byte[] encodeValue(int value) {
        int size = 1;
        while (size < 4 && (value >>> (8 * size)) != 0) {
            size++;
        }
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            result[size - 1 - i] = (byte) (value >>> (8 * i));
        }
        return result;
    }

    /**
     * Big-endian unsigned bytes (up to four) to an int: {0x01, 0x00} gives 256.
     */
    public static int toInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    public static int readInt(byte[] data) {
        return toInt(data);
    }

    public static int toLength(byte[] data) {
        return toInt(data);
    }

    /**
     * A serial number held as big-endian bytes, as decimal text; "" for none.
     */
    public static String formatSerial(byte[] data) {
        if (data == null || data.length == 0) return "";
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xff);
        }
        return String.valueOf(value);
    }

    /**
     * Reverses the array in place.
     */
    public static void reverse(byte[] data) {
        for (int i = 0, j = data.length - 1; i < j; i++, j--) {
            byte b = data[i];
            data[i] = data[j];
            data[j] = b;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The phone's maker and model, as shown on the device information screen.
     */
    public static String getDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}

package app.util;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;

/**
 * Log line helpers: start and join log lines, log debug values, byte dumps and exceptions,
 * plus the small text and preference helpers that the callers reach through this class.
 */
public final class LogUtil {

    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    /**
     * Starts a log line; callers go on with append(..).toString().
     */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder begin(String text) {
        return builder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return builder(text);
    }

    public static StringBuilder message(String text) {
        return builder(text);
    }

    public static StringBuilder newMessage(String text) {
        return builder(text);
    }

    public static StringBuilder startMessage(String text) {
        return builder(text);
    }

    public static StringBuilder startLog(String text) {
        return builder(text);
    }

    public static StringBuilder buildMessage(String text) {
        return builder(text);
    }

    public static StringBuilder toBuilder(String text) {
        return builder(text);
    }

    public static StringBuilder builderOf(String text) {
        return builder(text);
    }

    public static StringBuilder prefix(String text) {
        return builder(text);
    }

    public static StringBuilder log(String text) {
        return builder(text);
    }

    public static StringBuilder a(String text) {
        return builder(text);
    }

    /**
     * Starts a log line from several parts, in order.
     */
    public static StringBuilder concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static StringBuilder join(String first, int value, String last) {
        return concat(first, value, last);
    }

    public static StringBuilder joinMessage(String first, String value, String last) {
        return concat(first, value, last);
    }

    /**
     * Appends the parts to the given builder and returns its whole text.
     */
    public static String join(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String a(StringBuilder sb, Object... parts) {
        return join(sb, parts);
    }

    public static String prepend(String prefix, String text) {
        return prefix + text;
    }

    /**
     * Puts c at the given index in place of the character there: ("12", 0, '0') gives "02".
     */
    public static String padAt(String text, int index, char c) {
        return text.substring(0, index) + c + text.substring(index + 1);
    }

    /**
     * Logs a label and its value at debug level.
     */
    public static void logDebug(String label, Object value) {
        Log.d(TAG, label + value);
    }

    public static void log(String label, Object value) {
        logDebug(label, value);
    }

    public static void printInt(String label, int value) {
        logDebug(label, value);
    }

    public static void c(String label, String value) {
        logDebug(label, value);
    }

    /**
     * Logs a message followed by the bytes in hex at debug level.
     */
    public static void logBytes(byte[] data, Object message) {
        Log.d(TAG, message + ByteUtil.toHex(data));
    }

    public static void dumpWithPrefix(byte[] data, Object message) {
        logBytes(data, message);
    }

    public static void appendHex(byte[] data, Object message) {
        logBytes(data, message);
    }

    /**
     * Logs an exception with its message line under the caller's tag.
     */
    public static void logError(Exception e, Object message, String tag) {
        Log.e(tag, message + String.valueOf(e.getMessage()), e);
    }

    public static void error(Exception e, Object message, String tag) {
        logError(e, message, tag);
    }

    public static void e(Exception e, Object message, String tag) {
        logError(e, message, tag);
    }

    public static void b(Exception e, Object message, String tag) {
        logError(e, message, tag);
    }

    public static void logException(Exception e, Object message, String tag) {
        logError(e, message, tag);
    }

    public static void logWarning(Exception e, Object message, String tag) {
        Log.w(tag, message + String.valueOf(e.getMessage()), e);
    }

    /**
     * True when the field holds no text.
     */
    public static boolean isEmpty(EditText editText) {
        return editText.getText().length() == 0;
    }

    public static boolean a(EditText editText) {
        return isEmpty(editText);
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}

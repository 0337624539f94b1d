package access.sdk.mobile.core.util;

/**
 * SDK debug setting, written by SupremaAc.setDebugMode: 1 when debugging is on, 0 otherwise.
 */
public class DebugConfig {
    public static int mode = 0;
}

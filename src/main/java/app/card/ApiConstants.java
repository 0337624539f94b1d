/*
 * Shared constants: one- and two-byte code arrays, a 16-byte marker, a table of status names and
 * the API base URL.
 */
package app.card;

public class ApiConstants {
    /**
     * codeOne, codeOneB and codeOneC are separate arrays with equal content, so compare them with
     * Arrays.equals rather than ==.
     */
    public static final byte[] codeOne = new byte[]{0x01};

    public static final byte[] codeTwo = new byte[]{0x2};
    public static final byte[] codeFive = new byte[]{0x5};
    public static final byte[] codeSeven = new byte[]{0x7};
    public static final byte[] codeEight = new byte[]{0x8};
    public static final byte[] codeNine = new byte[]{0x9};
    public static final byte[] codeTen = new byte[]{0xa};
    public static final byte[] codeThirteen = new byte[]{0xd};

    /**
     * Eleven names at indices 0 to 10; looking up any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] statusNames = {
            "INACTIVE",
            "ACTIVATE_NOT_SYNCED",
            "ACTIVATED",
            "PAUSE_NOT_SYNCED",
            "PAUSED",
            "EXPIRE_NOT_SYNCED",
            "EXPIRED",
            "REVOKE_NOT_SYNCED",
            "REVOKED",
            "FORCE_DELETE",
            "DELETE"
    };

    public static final byte[] codeMinus21 = new byte[]{-21};
    public static final byte[] codeOneB = new byte[]{1};

    /**
     * Computed at class load: EnvConfig.server returns the chosen URL unchanged unless the system
     * property sybetia.server is set, whose origin then replaces scheme, host and port.
     */
    public static final String apiBaseUrl = EnvConfig.server(EnvConfig.isRelease() ? "https://api.service.example" : "https://beta-api.service.example");

    public static final byte[] codeOneC = new byte[]{0x01};
    public static final byte[] codeTwoC = new byte[]{0x02};
    public static final byte[] codeThreeC = new byte[]{0x03};
    public static final byte[] codeFourC = new byte[]{0x04};
    public static final byte[] codeFiveC = new byte[]{0x05};

    public static final byte[] code89 = new byte[]{89};
    public static final byte[] code96 = new byte[]{96};
    public static final byte[] code97 = new byte[]{97};
    public static final byte[] code98 = new byte[]{98};
    public static final byte[] code99 = new byte[]{99};
    public static final byte[] code100 = new byte[]{100};
    public static final byte[] code102 = new byte[]{102};

    /**
     * The (byte) cast is needed because 0xF0 exceeds the signed byte maximum of 127; the array is
     * 16 bytes long.
     */
    public static final byte[] headerMarker = new byte[]{(byte) 0xF0, 83, 85, 80, 82, 69, 77, 65, 0, 0, 0, 0, 0, 0, 0, 3};

    public static final byte[] pairNegOne = new byte[]{(byte) 0xED, (byte) 0xFE};
    public static final byte[] pairNegTwo = new byte[]{(byte) 0xFF, (byte) 0xED};
}

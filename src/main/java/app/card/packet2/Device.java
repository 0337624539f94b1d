package app.card.packet2;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.util.Base64;

import app.card.DeviceModel;
import ble.model.AdvertisementData;
import app.card.packet.FileLogger;
import app.card.packet.StringUtils;
import app.ble.scan.BleAdvData;
import app.util.ByteUtil;

import com.belrevo.android.libsupremaac.rest.response.ResponseAddDevice;
import com.belrevo.android.libsupremaac.rest.response.ResponseGetDeviceList;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a reader's identity and key material, the type-length-value record built from `fields`,
 * and a smoothed RSSI reading used by the scan filter.
 */
public class Device {
    // 상태 상수
    public static final Integer STATE_INACTIVE = 0;
    public static final Integer STATE_ACTIVE = 1;
    /**
     * One-byte type codes for `encodeField`. Every key passed there must exist both here and in
     * `fields`, or the lookup unboxes or dereferences null and throws.
     */
    public final Map<String, Integer> fieldIds = new HashMap<String, Integer>() {
        {
            put("DEVICE_SERIAL_NUMBER", 0x65);
            put("DEVICE_PUBLIC_KEY", 0x66);
            put("DEVICE_POINT", 0x67);
            put("DEVICE_ALGORITHM", 0x68);
            put("DEVICE_FORMAT", 0x69);
            put("DEVICE_ENCODED", 0x6a);
            put("DEVICE_TYPE", 0x6b);
        }
    };
    /**
     * Each tag opens one section of `serialize(true)`, followed by a length from
     * `ByteUtil.intToBytes` and then the section bytes.
     */
    public byte[] tagKey = {0x02};
    public byte[] tagPoint = {0x03};
    public byte[] tagAccessToken = {0x04};
    public byte[] tagRefreshToken = {0x05};
    public byte[] tagLabel = {0x06};
    public String deviceId;
    public String model;
    public String name;
    public String displayName;
    public String serial;
    public String alias;
    public boolean batteryWarning;
    public String label;
    public String publicKey;
    public String algorithm;
    public String point;
    public String encoded;
    public String format;
    public HashMap<String, Object> auth;
    public boolean airfobMode;
    public String groupId;

    public String extraData;
    public String devicePublicKey;
    public AdvertisementData keyStore;
    // Fields for smart filter
    public Long lastTimestamp;
    /**
     * `updateRssi` treats a smoothed value equal to this default as "no reading yet" and seeds it
     * from the next sample.
     */
    public int defaultRssi = -60;
    public double smoothingFactor = 0.4;
    public Integer smoothedRssi = defaultRssi;
    public Integer failCount = 0;
    public Integer timeout = 0;
    public double threshold = 0.0;
    public Integer pendingCount = 0;
    public Integer retryCount = 0;
    public Integer encryptionType = 0;
    public Integer deviceType = 0;
    public BluetoothDevice bluetoothDevice;
    public byte[] encodedRecord = null;
    public String tag = Device.class.getSimpleName();
    public Integer status = 0;
    public BleAdvData site;
    public final Map<String, String> fields = new HashMap<>(10);
    public byte[] rawData;

    public Device(boolean mode, Integer timeout, String name, String displayName, String groupId, String model, String serial, String extra, int status, String alias, String devicePublicKey, int myRssi, boolean batteryWarning) {
        this.airfobMode = mode;
        this.name = name;
        this.displayName = displayName;
        this.groupId = groupId;
        this.model = model;
        this.serial = serial;
        this.extraData = extra;
        this.timeout = timeout;
        this.setStatus(status);
        this.alias = alias;
        this.devicePublicKey = devicePublicKey;
        this.batteryWarning = batteryWarning;
    }

    /**
     * In this constructor the `myRssi` argument is stored in `pendingCount`; it is not fed to the
     * RSSI filter.
     */
    public Device(boolean mode, Integer timeout, String name, String displayName, String groupId, String model, String serial, String extra, int status, String alias, int myRssi, int count, byte[] myRawKey) {
        this.airfobMode = mode;
        this.name = name;
        this.displayName = displayName;
        this.groupId = groupId;
        this.model = model;
        this.serial = serial;
        this.extraData = extra;
        this.timeout = timeout;
        this.setStatus(status);
        this.alias = alias;
        this.pendingCount = myRssi;
        this.retryCount = count;
        this.rawData = myRawKey;
    }

    public Device(boolean mode, Integer timeout, String name, String displayName, String groupId, String model, String serial, String extra, int status, String alias, int myRssi, int count, byte[] myRawKey, int typeCode, boolean batteryWarning) {
        this.airfobMode = mode;
        this.name = name;
        this.displayName = displayName;
        this.groupId = groupId;
        this.model = model;
        this.serial = serial;
        this.extraData = extra;
        this.timeout = timeout;
        this.setStatus(status);
        this.alias = alias;
        this.pendingCount = myRssi;
        this.retryCount = count;
        this.rawData = myRawKey;
        this.batteryWarning = batteryWarning;
    }

    /**
     * A null record leaves every field at its default. This constructor never sets `publicKey`,
     * `point`, `algorithm`, `format` or `encoded`, so `validateAndFill` returns false and `fields`
     * stays empty until `updateFromRecord` runs.
     */
    public Device(ResponseGetDeviceList.Record device) {

        if (device != null) {
            this.deviceId = device.getDevice_id();
            this.model = device.getModel();
            this.name = device.getName();
            this.devicePublicKey = device.getDevicePublicKey();
            displayName = name;
            this.serial = device.getSerial();
            this.batteryWarning = device.getBatteryWarning();

            if (this.devicePublicKey != null) {
                // result is not kept
                ByteUtil.hexToBytes(devicePublicKey);
            }

            validateAndFill();
        }
    }

    public Device(boolean mode, Integer timeout, String name, String groupId, String model, String serial, String extra, String alias) {
        this.airfobMode = mode;
        this.name = name;
        this.displayName = parseName(name);
        this.groupId = groupId;
        this.model = model;
        this.serial = serial;
        this.extraData = extra;
        this.timeout = timeout;
        this.alias = alias;

        // `smoothedRssi` still equals the default here, so the timeout value seeds it. The filter
        // step then changes nothing: 5 - 0.4 * (5 - 5) = 5.
        updateRssi(this.timeout);
        validateAndFill();
    }

    /**
     * Expects at least three underscore-separated parts, with the third read as hex. For example,
     * "XP2_s_1A" gives "XP2-" plus the mapped subtype plus " 26". Fewer parts or an unlisted model
     * code gives "unknown"; a null name is returned as null.
     */
    private String parseName(String name) {
        String newName = name;
        DeviceModel modelType = new DeviceModel();
        if (name != null) {
            String[] names = name.split("_");
            if (names != null && names.length >= 3) {
                modelType.modelCode = names[0]; // 0
                switch (names[0]) {
                    case "XPD2":
                        modelType.subType = modelType.mapSubType(names[1]);
                        modelType.shortName = "d2";
                        modelType.productName = "XPass D2";
                        break;
                    case "XP2":
                        modelType.subType = modelType.mapSubType(names[1]);
                        modelType.shortName = "xpass2";
                        modelType.productName = "XPass2";
                        break;
                    default:
                        //Suprema_%s_%s_%s
                        FileLogger.logInfo("c.h.a.a.d", "mainType is problem: " + names[1]);
                        modelType.subType = "unknown";
                        modelType.modelCode = "unknown";
                        break;

                }
                try {
                    if (modelType.modelCode != "unknown" && modelType.subType != "unknown") {
                        name = names[2].trim();
                        newName = modelType.modelCode + "-" + modelType.subType + " " + Long.parseLong(name, 16);
                    } else {
                        newName = "unknown";
                    }
                }
                catch (NumberFormatException e) {
                    // The third part is not hex, so it is kept as written instead of being
                    // converted to decimal.
                    newName = modelType.modelCode + "-" + modelType.subType + " " + names[2];
                }
                finally {
                    // Guarantees a non-empty result whichever branch ran.
                    if (newName == null || newName.isEmpty()) {
                        newName = "unknown";
                    }
                }
            } else {
                newName = "unknown";
            }
        }
        return newName;
    }

    /**
     * All six string fields must be non-empty. Otherwise it returns false and leaves `fields` and
     * `encodedRecord` as they were. On success it refills `fields` and always rebuilds the record.
     */
    public final boolean validateAndFill() {
        // Validate serial number
        if (serial == null || serial.isEmpty() || publicKey == null || publicKey.isEmpty()) {
            return false;
        } else if (point == null || point.isEmpty() || algorithm == null || algorithm.isEmpty()) {
            return false;
        } else if (format == null || format.isEmpty() || encoded == null || encoded.isEmpty()) {
            return false;
        } else {
            fields.put("DEVICE_SERIAL_NUMBER", this.serial);
            fields.put("DEVICE_PUBLIC_KEY", this.publicKey);
            fields.put("DEVICE_POINT", this.point);
            fields.put("DEVICE_ALGORITHM", this.algorithm);
            fields.put("DEVICE_FORMAT", this.format);
            fields.put("DEVICE_ENCODED", this.encoded);
            // The device type is stored as decimal text, so 12 is encoded as the two bytes of
            // "12".
            fields.put("DEVICE_TYPE", Integer.toString(deviceType));
            getEncodedRecord(true);
            return true;
        }

    }

    /**
     * Layout is type byte, length byte, then the UTF-8 bytes. The length is the string's char
     * count cut to its low 8 bits, so it matches the byte count only for single-byte characters
     * under 256 chars.
     */
    public final byte[] encodeField(String key) {
        return ByteUtil.concat(
                ByteUtil.hexToBytes(StringUtils.format("%02X", fieldIds.get(key) & 0xff)),
                ByteUtil.hexToBytes(StringUtils.format("%02X", fields.get(key).length() & 0xff)),
                fields.get(key).getBytes(StandardCharsets.UTF_8)
        );
    }

    /**
     * Does nothing while `keyStore` is null. A hex conversion failure is logged and swallowed,
     * leaving `scanData` unchanged.
     */
    public void setEncodedKey(String edge) {
        try {
            if (keyStore != null)
                keyStore.scanData = ByteUtil.hexToBytes(edge);
        } catch (Exception e) {
            FileLogger.logInfo(tag, "Failed to set byte array " + e.getLocalizedMessage());
        }
    }

    /**
     * A null record is ignored. Otherwise the fields are copied and `validateAndFill` rebuilds the
     * encoded record if all required values arrived.
     */
    public void updateFromRecord(ResponseAddDevice.Record rr, String serial, String model, String name, String label) {
        if (rr != null) {
            this.deviceId = rr.getDeviceId();
            this.model = model;
            this.name = name;
            this.serial = serial;
            this.label = label;
            this.publicKey = rr.getPublicKey();
            this.algorithm = rr.getAlgorithm();
            this.point = rr.getPoint();
            this.encoded = rr.getEncoded();
            this.format = rr.getFormat();
            this.auth = rr.getAuth();
            validateAndFill();
        }
    }

    /**
     * The v2 layout is key, then `deviceId` under `tagPoint`, then access token, refresh token and
     * label, each as tag, length, bytes. A missing token or label still writes its tag with a zero
     * length. `deviceId` must be non-null, and `publicKey` must be valid Base64. The non-v2 form
     * is just the decoded public key.
     */
    public byte[] serialize(boolean v2) {
        if (v2) {
            byte[] key = new byte[0];
            byte[] data = Base64.decode(publicKey, Base64.DEFAULT);
            if (data != null) {
                key = ByteUtil.concat(tagKey, ByteUtil.intToBytes(data.length), data);
            }
            byte[] sn = deviceId.getBytes();
            byte[] point = ByteUtil.concat(key, tagPoint, ByteUtil.intToBytes(sn.length), sn);

            byte[] accessToken = new byte[0];
            byte[] refreshToken = new byte[0];
            if (auth != null) {
                Object at = auth.get("accessToken");
                Object rt = auth.get("refreshToken");
                if (at != null) {
                    accessToken = at.toString().getBytes();
                }

                if (rt != null) {
                    refreshToken = rt.toString().getBytes();
                }
            }

            byte[] ac = ByteUtil.concat(point, tagAccessToken, ByteUtil.intToBytes(accessToken.length), accessToken);
            byte[] rc = ByteUtil.concat(ac, tagRefreshToken, ByteUtil.intToBytes(refreshToken.length), refreshToken);

            byte[] lb = new byte[0];
            if(!StringUtils.isEmpty(label)) {
                lb = label.getBytes();
            }
            byte[] lc = ByteUtil.concat(rc, tagLabel, ByteUtil.intToBytes(lb.length), lb);
            return lc;
        } else {
            return Base64.decode(publicKey, Base64.DEFAULT);
        }
    }

    public byte[] getEncodedRecord(boolean regenerate) {
        // `DEVICE_TYPE` is refreshed on every call, but the cached record picks it up only when it
        // is rebuilt.
        fields.put("DEVICE_TYPE", Integer.toString(deviceType));
        // The other six fields must already be in `fields` (set by a successful
        // `validateAndFill`), or `encodeField` throws.
        if (encodedRecord == null || regenerate) {
            encodedRecord = ByteUtil.concat(
                    encodeField("DEVICE_SERIAL_NUMBER"),
                    encodeField("DEVICE_PUBLIC_KEY"),
                    encodeField("DEVICE_POINT"),
                    encodeField("DEVICE_ALGORITHM"),
                    encodeField("DEVICE_FORMAT"),
                    encodeField("DEVICE_ENCODED"),
                    encodeField("DEVICE_TYPE")
            );
        }
        return encodedRecord;
    }

    /**
     * Exponential smoothing with factor 0.4, truncated toward zero. For example, old -70 and
     * sample -50 give -70 - 0.4 * (-20) = -62. It also stamps the sample time on the monotonic
     * clock.
     */
    public void updateRssi(Integer rssi) {
        this.lastTimestamp = SystemClock.elapsedRealtime();
        if (this.smoothedRssi == defaultRssi) {
            this.smoothedRssi = rssi;
        }
        this.smoothedRssi = Double.valueOf(this.smoothedRssi - (this.smoothingFactor * (this.smoothedRssi - rssi))).intValue();
    }

    public int getDefaultRssi() {
        return defaultRssi;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEncryptionType(int type) {
        if (type != encryptionType) {
            this.encryptionType = type;
        }
    }

    /**
     * A null group is reported as "0".
     */
    public String getGroupId() {
        return groupId == null ? "0" : groupId;
    }

    public enum OperationMode {
        NORMAL, AIRFOB_SERVICE, BOTH
    }
}

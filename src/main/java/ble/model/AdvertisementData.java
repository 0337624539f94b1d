/*
 * Holds one scanned BLE peripheral's advertisement, decoded into fields, together with the state
 * used while working with that peripheral: operation, retry count, target characteristic, key
 * pair, counter and sequence. The first constructor walks the raw bytes as length-type records to
 * keep the 0x03 body. It then reads fixed offsets from index 0 of the same array, each in its own
 * try, so a short array leaves that field at a default instead of aborting. The second constructor
 * fills the same fields from a Device. The two build methods turn constants, or counter and
 * sequence, into byte payloads; counter and sequence must be set first.
 */
package ble.model;

import android.bluetooth.BluetoothDevice;

import app.card.packet.StringUtils;
import app.card.packet2.Device;

import app.util.ByteUtil;
import app.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;

public class AdvertisementData {
    public BluetoothDevice device;
    public double distance;
    public String address;
    public String label;

    /**
     * getPrivateKey returns null while this is unset.
     */
    public KeyPair2 keyPair;

    public enum CardOperation {
        NONE,
        TAGGING,
        REGISTER_START,
        REGISTER,
        REGISTER_COMPLETE,
        SET_UUID,
        SET_UUID_COMPLETE,
        DELETE,
        DELETE_COMPLETE,
        SET_DEVICE_TYPE,
        SET_DEVICE_TYPE_COMPLETE;

        CardOperation() {
        }
    }

    public String codeText;
    /**
     * In the scan constructor this is bytes 2 to 5, reversed and then converted by
     * StringUtils.bytesToInt. In the Device constructor it is the parsed label. codeText is its
     * decimal text in both.
     */
    public int rawCode;
    /**
     * Bytes 6 to 9 in reversed order. cardIdText holds the int that StringUtils.bytesToInt makes
     * from the same reversed bytes.
     */
    public byte[] cardId;
    public String cardIdText;
    /**
     * Bytes 10 to 13 of the scan data, or Device.rawData.
     */
    public byte[] timeBytes;
    public int flagA;
    public int accessLevel;
    /**
     * Byte 17, sign-extended, or -1 when the array has 17 or fewer bytes.
     */
    public int statusByte;
    /**
     * Bytes 18 and 19 in reversed order, or empty when the array is too short to start at 18.
     */
    public byte[] extraBytes;
    public byte[] serviceUuid;
    /**
     * The first two manufacturer data bytes, the device type; an Airfob's starts with a0.
     */
    public byte[] header;
    /**
     * Set by BleScanManager.buildSearchDevice for version 3 and above, which serve their own GATT
     * service.
     */
    public boolean isNewVersion;

    public byte [] scanData;

    /**
     * Both constructors set this to accessLevel >= 3.
     */
    public boolean secure;
    /**
     * False when the decoded code is 0. Only the scan constructor sets it.
     */
    public boolean valid;

    public void setSecure(boolean secure) {

    }

    public Long counter;
    public int sequence;
    public DeviceCharacteristic target;
    public int retryCount = 5;
    public String tag;

    public byte[] getPrivateKey() {
        if (keyPair != null) {
            return keyPair.privateKey;
        }

        return null;
    }

    public AdvertisementData(BluetoothDevice device, double distance, byte[] data) {
        HashMap<String, byte[]> manufData = new HashMap<>();

        byte[] timeBytes = new byte[0];
        int flagA = 0;
        int lastByte = -1;

        byte accessLevel = 0;
        byte length = 0;


        try {
            int i = 1;
            // data[i-1] is a record's length, which counts its type byte, and data[i] is its type,
            // so i starts at 1 and each step skips length+1 bytes. Example: with length 3 and type
            // 0x03 at indices 0 and 1, the body is data[2..3] and i moves from 1 to 5. The walk
            // stops at index 62 or at the end of data.
            while (i < 62) {
                if (data.length > i) {
                    byte dataType = data[i];
                    length = data[i - 1];

                    if (dataType == (byte) 0x03 ||
                            dataType == (byte) 0xff ||
                            dataType == (byte) 0x09 ||
                            dataType == (byte) 0x16) {
                        // A later record of the same type overwrites an earlier one in the map. A
                        // body running past the end of data is zero-filled by copyOfRange.
                        if (dataType == (byte) 0x03) {
                            // With a length of 0, from exceeds to and copyOfRange throws, which
                            // ends the walk through the catch below and keeps what was stored so
                            // far.
                            byte[] value = Arrays.copyOfRange(data, i + 1, i + length);
                            manufData.put("serviceUUID", value);
                        } else if (dataType == (byte) 0xff) {
                            byte[] value = Arrays.copyOfRange(data, i + 1, i + length);
                            manufData.put("manuf", value);

                        }
                    }
                    // Masking reads the length as unsigned, so lengths from 0x80 up move i forward
                    // instead of backward.
                    i += (length & 0xFF) + 1;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError(e, new StringBuilder().append("parseManufData: "), "AcBleAdvData");
        }

        this.device = device;
        // device must be non-null, or this throws outside any catch.
        this.address = device.getAddress();
        this.distance = distance;


        try {
            byte[] manuIdBytes = Arrays.copyOfRange(data, 0, 2);
            StringUtils.bytesToShort(manuIdBytes);
            this.header = manuIdBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int decCardCode = 0;
        try {
            // Fewer than 2 bytes makes copyOfRange throw and leaves the code 0, so valid becomes
            // false. Between 2 and 5 bytes, the missing bytes are zero-filled.
            byte[] deviceIdBytes = Arrays.copyOfRange(data, 2, 6);
            StringUtils.reverse(deviceIdBytes);
            decCardCode = StringUtils.bytesToInt(deviceIdBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.rawCode = decCardCode;
        this.codeText = String.valueOf(this.rawCode);


        this.extractCardId(data);
        cardId = this.extractCardId(data);

        int decCardId = 0;
        try {
            byte[] userIdBytes = Arrays.copyOfRange(data, 6, 10);
            StringUtils.reverse(userIdBytes);
            decCardId = StringUtils.bytesToInt(userIdBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cardIdText = String.valueOf(decCardId);

        try {
            // Fewer than 10 bytes throws and leaves timeBytes empty. 10 to 13 bytes gives a
            // zero-padded 4-byte array.
            timeBytes = Arrays.copyOfRange(data, 10, 14);
        } catch (Exception e) {
            e.printStackTrace();
            timeBytes = new byte[0];
        }
        this.timeBytes = timeBytes;

        try {
            byte reservedByte = data[14];
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The byte is sign-extended, so 0x80 is stored as -128.
            flagA = data[15];
        } catch (Exception e) {
            e.printStackTrace();
            flagA = 0;
        }
        this.flagA = flagA;

        try {
            // accessLevel is a byte, so values 0x80 and above are negative and never count as
            // secure.
            accessLevel = data[16];
        } catch (Exception e) {
            e.printStackTrace();
            accessLevel = 0;
        }
        this.accessLevel = accessLevel;

        try {
            if (data.length > 17) {
                lastByte = data[17];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        statusByte = lastByte;

        try {
            byte[] extraDataBytes = Arrays.copyOfRange(data, 18, 20);
            StringUtils.reverse(extraDataBytes);
            extraBytes = extraDataBytes;
        } catch (Exception e) {
            e.printStackTrace();
            extraBytes = new byte[0];
        }


        // Null when no 0x03 record was found.
        this.serviceUuid = manufData.get("serviceUUID");
        this.state = CardOperation.NONE;
        this.secure = accessLevel >= 3;
        this.valid = !"0".equals(this.codeText);
    }

    /**
     * Returns a new array of bytes 6 to 9 reversed. It is empty when data has fewer than 6 bytes
     * and zero-padded when data has fewer than 10.
     */
    public final byte[] extractCardId(byte[] data) {
        byte[] empty = new byte[0];

        try {
            byte[] userIdBytes = Arrays.copyOfRange(data, 6, 10);
            StringUtils.reverse(userIdBytes);
            return userIdBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return empty;
    }

    /**
     * Passes five 2-byte hex constants through StringUtils.reverse and concatenates them in order.
     * Any exception from the helpers returns null.
     */
    public byte[] buildSetupPayload() {
        try {
            byte[] data = ByteUtil.hexToBytes("AE1A");
            StringUtils.reverse(data);

            byte[] data1 = ByteUtil.hexToBytes("AE1B");
            StringUtils.reverse(data1);

            byte[] data2 = ByteUtil.hexToBytes("AE00");
            StringUtils.reverse(data2);

            byte[] data3 = ByteUtil.hexToBytes("AE1B");
            StringUtils.reverse(data3);

            byte[] data4 = ByteUtil.hexToBytes("2903");
            StringUtils.reverse(data4);

            return StringUtils.concat(data, data1, data2, data3, data4);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one sequence byte followed by the low 32 bits of counter, most significant first.
     * Example: sequence 1 and counter 0x01020304 give 01 01 02 03 04. Only the low byte of
     * sequence is kept. A null counter throws on unboxing, and the catch returns an empty array.
     */
    public byte[] buildCounterPayload() {
        try {
            byte sequenceByte = (byte) sequence;
            long counterValue = counter;

            byte[] counterBytes = new byte[4];
            counterBytes[3] = (byte) (counterValue & 255);
            counterBytes[2] = (byte) ((counterValue >> 8) & 255);
            counterBytes[1] = (byte) ((counterValue >> 16) & 255);
            counterBytes[0] = (byte) ((counterValue >> 24) & 255);


            return ByteUtil.concat(
                    new byte[][]{
                            {sequenceByte},
                            counterBytes
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }





    public Device request;
    public CardOperation state;




    /**
     * Maps a Device across: timeout becomes distance, rawData becomes timeBytes, point becomes
     * tag, and label becomes codeText. A null keyStore gives flagA and accessLevel 0. valid and
     * serviceUuid are not set here.
     */
    public AdvertisementData(Device device) {
        this.request = null;
        this.state = CardOperation.NONE;
        this.retryCount = 5;
        this.address = device.bluetoothDevice.getAddress();
        this.distance = device.timeout;
        this.cardIdText = device.serial;
        this.flagA = device.keyStore != null ? device.keyStore.flagA : 0;
        this.timeBytes = device.rawData;
        this.tag = device.point;
        this.request = device;
        this.device = device.bluetoothDevice;
        this.codeText = device.label;
        String str = this.codeText;
        // A null label leaves rawCode at 0. A non-numeric label makes parseInt throw
        // NumberFormatException out of the constructor.
        if (str != null) {
            this.rawCode = Integer.parseInt(str);
        }
        this.accessLevel = device.keyStore != null ? device.keyStore.accessLevel : 0;
        this.secure = this.accessLevel >= 3;
    }

    public void setLabel(String str) {
        this.label = str;
    }
}

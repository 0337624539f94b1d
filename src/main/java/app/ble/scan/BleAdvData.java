/*
 * Parses a BLE scan record into device settings and can pack those settings back into bytes. The
 * constructor walks the record's length-type structures, keeps the service UUID and manufacturer
 * payloads, then reads fixed byte positions of the manufacturer payload into fields. Each field
 * whose bytes are absent gets a default, so a short or missing payload still yields an object.
 * registered is derived from whether a usable site id was found, and toBytes writes a subset of
 * the fields back in a fixed order with zero padding.
 */
package app.ble.scan;

import app.util.ByteUtil;
import app.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Numeric fields left unread are -1, except devicePower, which defaults to 0.
 */
public class BleAdvData {
    public byte[] vendorId;
    public byte[] otp;
    public int txPower;
    public int txTagging;
    public String mac;
    public int enabledBeacon;
    public int enabledLogging;
    public int enabledEntry;
    public int taggingMode;
    public int deviceGuardTime;
    public int advInterval;
    public int registered;
    public int siteId;
    public int devicePower;
    public byte[] customizing;
    public byte[] serviceUuid;
    public String macAsDecimal;

    /**
     * A null record throws inside the first try and is logged, which leaves every field at its
     * default.
     */
    public BleAdvData(byte[] scanData) {
        HashMap<String, Object> manufData = new HashMap<String, Object>();

        // offset points at each structure's type byte, with its length one byte before it; that
        // length counts the type byte. For example, a record starting 03 03 AA BB gives type 3,
        // length 3, service UUID AA BB, and the next type byte at offset 5.
        int offset = 1;

        try {
            // Scanning stops at offset 62 or at the end of the record. A later structure of the
            // same type overwrites an earlier one.
            while(offset < 62 && offset < scanData.length) {
                int frameType = scanData[offset] & 0xff;
                int frameLength = scanData[offset - 1] & 0xff;

                // Types 9 and 22 pass this test but store nothing, so they are skipped like any
                // other type.
                if(frameType == 3 || frameType == 255 || frameType == 9 || frameType == 22)
                {
                    if(frameType == 3) // service UUID
                    {
                        byte[] serviceUuid = Arrays.copyOfRange(scanData, offset + 1, offset + frameLength);
                        manufData.put("serviceUUID", serviceUuid);
                    }
                    else if(frameType == 255) // manuf data
                    {
                        byte[] manuf = Arrays.copyOfRange(scanData, offset + 1, offset + frameLength);
                        manufData.put("manuf", manuf);
                    }
                }

                offset += (frameLength + 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logException(e, new StringBuilder().append("parseManufData: "), "AcBleAdvData");
        }

        byte[] data = (byte[])manufData.get("manuf");
        if(data == null)
            data = new byte[0];

        try
        {
            if(data.length > 1)
                this.vendorId = Arrays.copyOfRange(data, 0, 2);
            else
                this.vendorId = new byte[]{0, 0};
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.vendorId = new byte[]{0, 0};
        }
        try
        {
            if(data.length > 4)
            {
                // Bytes 2–5 are reversed into otp, so 01 02 03 04 becomes 04 03 02 01.
                this.otp = Arrays.copyOfRange(data, 2, 6);
                ByteUtil.reverse(this.otp);
            }
            else
            {
                this.otp = new byte[]{0, 0, 0, 0};
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.otp = new byte[]{0, 0, 0, 0};
        }

        String rawMac = "";
        try
        {
            if(data.length > 9)
            {
                // Bytes 6–9 become an 8-character hex string; shorter payloads leave mac empty.
                byte[] mac = Arrays.copyOfRange(data, 6, 10);
                rawMac = ByteUtil.bytesToHex(mac);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.mac = rawMac;

        int siteId = -1;
        try
        {
            if(data.length > 13)
            {
                byte[] mac = Arrays.copyOfRange(data, 10, 14);
                String hex = ByteUtil.bytesToHex(mac);

                // All-zero and all-one site ids mean no site. Others are parsed as unsigned, then
                // cast to int, so 80000000 becomes -2147483648.
                if("00000000".equals(hex) || "ffffffff".equals(hex))
                    siteId = -1;
                else
                    siteId = (int)Long.parseLong(hex, 16);
            }
        }
        catch (NumberFormatException nfe)
        {
            siteId = -1;
        }

        this.siteId = siteId;

        String mac = "";
        try
        {
            // A mac of 0000001a gives "26". An empty mac fails to parse and leaves an empty
            // string.
            mac = String.valueOf(Long.parseLong(this.mac, 16));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.macAsDecimal = mac;

        // The tx bytes are read signed, so 0xC4 gives -60.
        this.txPower = ((data.length > 14) ? (int)data[14] : -1);
        this.txTagging = (data.length > 15 ? (int)data[15] : -1);
        // Byte 16 packs four settings: bit 7 beacon, bit 6 logging, bits 5–4 entry, bits 3–0
        // tagging mode. For example, 0xB3 gives 1, 0, 3 and 3.
        this.enabledBeacon = (data.length > 16 ? (data[16] & 0x80) >> 7 : -1);
        this.enabledLogging = (data.length > 16 ? (data[16] & 0x40) >> 6 : -1);
        this.enabledEntry = (data.length > 16 ? (data[16] & 0x30) >> 4 : -1);
        this.taggingMode = (data.length > 16 ? (data[16] & 0x0f) : -1);
        this.deviceGuardTime = (data.length > 17 ? (data[17] & 0xff) : -1);
        this.advInterval = (data.length > 18 ? (data[18] & 0xff) : -1);
        this.devicePower = (data.length > 19 ? (data[19] & 0xff) : 0);

        try
        {
            if(data.length > 21)
                this.customizing = Arrays.copyOfRange(data, 20, 22);
            else
                this.customizing = new byte[]{0, 0};
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.customizing = new byte[]{0, 0};
        }

        this.serviceUuid = (byte[])manufData.get("serviceUUID");
        // A device counts as registered exactly when a usable site id was read.
        this.registered = (this.siteId != -1) ? 1 : 0;
    }

    /**
     * Packs siteId, the two tx values, the mode byte, guard time and interval, then 10 zero bytes.
     * vendorId, otp, mac, devicePower and customizing are not written.
     */
    public byte[] toBytes() {
        byte[] data = ByteUtil.concat(new byte[0], ByteUtil.intBytes(this.siteId));
        data = ByteUtil.concat(data, new byte[]{ (byte)this.txPower });
        data = ByteUtil.concat(data, new byte[]{ (byte)this.txTagging });

        // A field left at -1 sets every bit it is OR-ed into, so an object built from an empty
        // payload packs 0xFF here.
        byte mode = (byte)(enabledBeacon << 7 | enabledLogging << 6 | enabledEntry << 4 | taggingMode);
        data = ByteUtil.concat(data, new byte[]{ mode });

        byte[] magic = new byte[0];
        // Written only when below 256, otherwise omitted, which shifts the later bytes. Values
        // read by the constructor are at most 255, and a -1 default is written as 0xFF.
        if(this.deviceGuardTime < 256) magic = new byte[]{ (byte)this.deviceGuardTime };
        data = ByteUtil.concat(data, magic);

        magic = new byte[0];
        if(this.advInterval < 256) magic = new byte[]{ (byte)this.advInterval };
        data = ByteUtil.concat(data, magic);
        data = ByteUtil.concat(data, new byte[]{ 0, 0 });
        data = ByteUtil.concat(data, new byte[]{ 0, 0 });
        data = ByteUtil.concat(data,
                               new byte[]{ 0, 0, 0, 0, 0, 0 });

        return data;
    }

    public int getDeviceGuardTime()
    {
        return this.deviceGuardTime;
    }

    public int getTxPower()
    {
        return this.txPower;
    }

    public boolean isRegistered()
    {
        return this.registered == 1;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = LogUtil.startMessage("type: ");
        sb.append(ByteUtil.bytesToHex(this.vendorId));
        sb.append(", otp: ");
        sb.append(ByteUtil.bytesToHex(this.otp));
        sb.append(", mac: ");
        sb.append(this.mac);
        sb.append(", txpower: ");
        sb.append(this.txPower);
        sb.append(", registered: ");
        sb.append(this.registered);
        sb.append(", txtagging: ");
        sb.append(this.txTagging);
        sb.append(", enabledBeacon: ");
        sb.append(this.enabledBeacon);
        sb.append(", enabledLogging: ");
        sb.append(this.enabledLogging);
        sb.append(", enabledEntry: ");
        sb.append(this.enabledEntry);
        sb.append(", taggingMode: ");
        sb.append(this.taggingMode);
        sb.append(" , deviceGuardTime: ");
        sb.append(this.deviceGuardTime);
        sb.append(", advInterval: ");
        sb.append(this.advInterval);
        sb.append(", siteId: ");
        sb.append(this.siteId);
        sb.append(", devicePower: ");
        sb.append(this.devicePower);
        sb.append(", customizing: ");
        sb.append(ByteUtil.bytesToHex(this.customizing));
        return sb.toString();
    }
}

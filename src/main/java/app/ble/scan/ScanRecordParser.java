package app.ble.scan;

import app.util.ByteUtil;
import app.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Stores what a reader advertises, for the services that BleAdvData does not parse, in
 * BleScanManager.deviceDataMap under the reader's address.
 *
 * <p>The record (advertisement and scan response, up to 62 bytes) is walked as AD structures
 * [length][type][data], as BleAdvData does. The manufacturer data (type 0xFF) of both packets,
 * joined in order, holds: bytes 0-1 device type, 2-5 OTP time (least significant byte first), 6-9
 * serial number, 10 reserved flag, 11.. the reader's public key (11 bytes in the advertisement and
 * 29 in the scan response make the 40-byte key). Records without 10 bytes of manufacturer data
 * store nothing.</p>
 */
public class ScanRecordParser implements Runnable {
    public final BleScanManager manager;
    public final String scanRecordHex;
    public final String macAddress;

    public ScanRecordParser(BleScanManager manager, String scanRecordHex, String macAddress) {
        this.manager = manager;
        this.scanRecordHex = scanRecordHex;
        this.macAddress = macAddress;
    }

    @Override
    public void run() {
        try {
            byte[] record = ByteUtil.hexToBytes(scanRecordHex);
            byte[] serviceUuid = null;
            byte[] manufData = new byte[0];
            int i = 1;
            while (i < 62 && i < record.length) {
                int length = record[i - 1] & 0xff;
                int type = record[i] & 0xff;
                if (length == 0) {
                    break;
                }
                byte[] value = Arrays.copyOfRange(record, i + 1, Math.min(i + length, record.length));
                if (type == 0x03) {
                    serviceUuid = value;
                } else if (type == 0xff) {
                    manufData = ByteUtil.concat(manufData, value);
                }
                i += length + 1;
            }
            if (manufData.length < 10) {
                return;
            }
            byte[] utc = Arrays.copyOfRange(manufData, 2, 6);
            ByteUtil.reverse(utc);

            HashMap<String, byte[]> deviceData = new HashMap<>();
            deviceData.put("serviceUUID", serviceUuid);
            deviceData.put("deviceType", Arrays.copyOfRange(manufData, 0, 2));
            deviceData.put("utc", utc);
            deviceData.put("serialNum", Arrays.copyOfRange(manufData, 6, 10));
            // Epoch seconds, read by the 20 s freshness check and by AdvDataParser.getTimeOffset.
            deviceData.put("storeUtcTime", ByteUtil.intToBytes((int) (System.currentTimeMillis() / 1000)));
            if (manufData.length > 10) {
                deviceData.put("reserved", Arrays.copyOfRange(manufData, 10, 11));
            }
            if (manufData.length > 11) {
                deviceData.put("publicKey", Arrays.copyOfRange(manufData, 11, manufData.length));
            }
            BleScanManager.deviceDataMap.put(macAddress, deviceData);
        } catch (Exception e) {
            LogUtil.logException(e, LogUtil.message("parseScanRecord: "), manager.tag);
        }
    }
}

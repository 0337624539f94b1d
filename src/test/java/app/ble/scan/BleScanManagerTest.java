package app.ble.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import app.card.CardStore;
import app.util.ByteUtil;

import com.belrevo.android.libsupremaac.SupremaAc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reader advertisements going through the tagging engine (mode 1) as BleScanner delivers them:
 * which service ids lead to a connect and how old the advertised data may be.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanManagerTest {
    final List<String> events = new ArrayList<>();
    BleScanManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        CardStore.getInstance().prefs = app.getSharedPreferences("SUPREMA", Context.MODE_PRIVATE);
        CardStore.getInstance().setBleFlag(true);
        manager = new BleScanManager();
        manager.context = app;
        manager.rssiMap = new java.util.HashMap<>();
        manager.listener = new SupremaAc.CardCallbackAdapter() {
            @Override
            public void onStatusChanged(int status) {
                events.add("status " + status);
            }

            @Override
            public void onCardIdRead(String name) {
                events.add("name " + name);
            }
        };
    }

    /**
     * Flags, one 16-bit service id and manufacturer data: device type 13 00 (XPass2), OTP time,
     * serial 0001e240, site 7, tx power, tagging threshold -100 dBm, flags, guard time 3 s.
     */
    static ScanResult result(String address, int serviceId, String name, int rssi) {
        byte[] manuf = {0x13, 0x00, 0x44, 0x33, 0x22, 0x11, 0x00, 0x01, (byte) 0xE2, 0x40, 0x00, 0x00, 0x00, 0x07,
                -8, -100, 0x00, 0x03, 0x0A, 0x00, 0x00, 0x00};
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[3 + 4 + 2 + manuf.length + 2 + nameBytes.length];
        int i = 0;
        record[i++] = 2; record[i++] = 1; record[i++] = 6;
        record[i++] = 3; record[i++] = 3; record[i++] = (byte) serviceId; record[i++] = (byte) (serviceId >> 8);
        record[i++] = (byte) (manuf.length + 1); record[i++] = (byte) 0xFF;
        System.arraycopy(manuf, 0, record, i, manuf.length);
        i += manuf.length;
        record[i++] = (byte) (nameBytes.length + 1); record[i++] = 9;
        System.arraycopy(nameBytes, 0, record, i, nameBytes.length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address),
                ScanRecord.parseFromBytes(record), rssi, 0L);
    }

    @Test
    public void advertisementsAreRecognisedOrRefusedByServiceAndAge() {
        // Another phone's advertisement (afbb) only reports its name.
        manager.handleScanResult(result("AA:BB:CC:00:00:01", 0xAFBB, "card,user", -40));
        assertEquals("[name card,user]", events.toString());
        assertEquals(0L, manager.lastScanAttempt);

        // An unregistered reader (ffff) close by is refused with 818 and no connect.
        events.clear();
        manager.handleScanResult(result("AA:BB:CC:00:00:02", 0xFFFF, "r", -20));
        assertEquals("[status 818]", events.toString());
        assertEquals(0L, manager.lastScanAttempt);

        // A reader on a004 whose advertised data is 20 s old is ignored; at 19 s it is connected
        // to, and in tagging mode the connect is refused (-1) while the SDK licence check has not
        // passed.
        String address = "AA:BB:CC:00:00:03";
        ScanResult reader = result(address, 0xA004, "r", -40);
        BleAdvData advData = new BleAdvData(reader.getScanRecord().getBytes());
        BleScanManager.advertisementMap.put(address, advData);
        manager.storeAdvertisementData(address, advData);
        long now = ByteUtil.toInt(BleScanManager.deviceDataMap.get(address).get("storeUtcTime"));
        events.clear();
        manager.handleBroadcastDevice(address, "0000a004-0000-1000-8000-00805f9b34fb", -40, now + 20, reader);
        assertEquals("[]", events.toString());
        assertEquals(0L, manager.lastScanAttempt);
        manager.handleBroadcastDevice(address, "0000a004-0000-1000-8000-00805f9b34fb", -40, now + 19, reader);
        assertTrue(manager.lastScanAttempt > 0);
        assertEquals("[status -1]", events.toString());
    }

    /**
     * A nearby device's extended advertisement with a 255-byte service-data frame and a reader advertising no
     * manufacturer data are handled, and the next reader advertisement is still answered.
     */
    @Test
    public void longFramesAndReadersWithoutManufacturerDataDoNotStopScanning() throws InterruptedException {
        // af1a device (a search service): flags, service id, manufacturer data FF 01 .., service data of length 0xFF
        byte[] nearby = new byte[20 + 256];
        System.arraycopy(new byte[]{2, 1, 6, 3, 3, 0x1A, (byte) 0xAF, 11, -1, -1, 0x01}, 0, nearby, 0, 11);
        nearby[19] = (byte) 0xFF; nearby[20] = 0x16; nearby[21] = 0x1A; nearby[22] = (byte) 0xAF;
        ScanResult nearbyResult = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:04"),
                ScanRecord.parseFromBytes(nearby), -40, 0L);
        // a004 reader sending flags, its service id and a 254-byte name, no manufacturer data: stored as not registered
        byte[] bare = new byte[7 + 256];
        Arrays.fill(bare, (byte) 'r');
        System.arraycopy(new byte[]{2, 1, 6, 3, 3, 0x04, (byte) 0xA0, (byte) 0xFF, 9}, 0, bare, 0, 9);
        ScanResult bareResult = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:05"),
                ScanRecord.parseFromBytes(bare), -60, 0L);
        // both delivered on the scan callback's own thread, as on a phone
        Thread scan = new Thread(() -> {
            manager.handleScanResult(nearbyResult);
            manager.handleScanResult(bareResult);
        });
        scan.setDaemon(true);
        scan.start();
        scan.join(10000);
        assertFalse("the scan thread is still parsing", scan.isAlive());
        BleAdvData stored = BleScanManager.advertisementMap.get("AA:BB:CC:00:00:05");
        assertEquals(0, stored == null ? -1 : stored.registered);

        // the next unregistered reader close by is still refused with 818
        events.clear();
        manager.handleScanResult(result("AA:BB:CC:00:00:06", 0xFFFF, "r", -20));
        assertEquals("[status 818]", events.toString());
    }
}

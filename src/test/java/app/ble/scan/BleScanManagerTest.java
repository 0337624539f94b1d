package app.ble.scan;

import static org.junit.Assert.assertEquals;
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
}

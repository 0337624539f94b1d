package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.SupremaAcService;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.ble.scan.BleGattServer;
import app.ble.scan.BleScanner;
import app.ble.scan.GattManager;
import server.StandInBackend;

/** The administrator's scenes as the app reaches them: the SDK started by its service, the stand-in backend. */
final class AdminScenes {
    static final String EMAIL = "admin@sybetia.example";

    private AdminScenes() {
    }

    static StandInBackend start() {
        StandInBackend backend = AppHost.backend();
        AppHost.install();
        // the phone's side: Bluetooth and location on, the permissions the app asks for granted
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Robolectric.buildService(SupremaAcService.class).create();
        return backend;
    }

    /** Signs the administrator in through the SDK's own calls, the e-mailed code included. */
    static void signIn(StandInBackend backend) {
        int[] got = {9, 9};
        SupremaAc.getInstance().loginAdmin(EMAIL.toCharArray(), "Admin#2024".toCharArray(), (s, m) -> got[0] = s);
        AppHost.idleUntil(() -> got[0] != 9, 30000);
        RestApiRequest.getInstance().authenticationAdmin(EMAIL, backend.mailbox.get(EMAIL), (s, m) -> got[1] = s);
        AppHost.idleUntil(() -> got[1] != 9, 30000);
        assertEquals(0, got[1]);
    }

    /** The next Activity that activity starts, waited for while the app's calls answer. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        AppHost.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 30000);
        assertNotNull(next[0]);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T open(Class<T> scene, Intent intent) {
        return Robolectric.buildActivity(scene, intent).setup().get();
    }

    static void waitFor(BooleanSupplier cond) {
        assertTrue(AppHost.idleUntil(cond, 30000));
    }

    /** Lets the app's pending calls answer. */
    static void idle() {
        AppHost.idleUntil(() -> false, 1000);
    }

    /** The rows of a list once the app has filled it with count rows, laid out as on a screen. */
    static RecyclerView rows(RecyclerView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Waits for the app to show a dialog with this text. */
    static void waitForDialog(String text) {
        waitFor(() -> text.equals(SettingsHost.message()));
    }

    /** A reader's advertisement (its scan record) fed to the app's own scan callback. */
    static boolean advertise(BluetoothDevice reader, byte[] record) {
        if (BleScanner.listener == null) {
            waitFor(() -> BleScanner.listener != null);
        }
        BleScanner.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(reader, ScanRecord.parseFromBytes(record), -40, System.nanoTime()));
        return true;
    }

    /** A reader reading the phone's GATT server. */
    static void readerReads(BluetoothDevice reader) {
        shadowOf(BleGattServer.getInstance().gattServer).getGattServerCallback()
                .onCharacteristicReadRequest(reader, 1, 0, GattManager.getInstance().characteristic);
    }

    /** What a reader writes to the phone's GATT server. */
    static void readerWrites(BluetoothDevice reader, byte[] value) {
        shadowOf(BleGattServer.getInstance().gattServer).getGattServerCallback()
                .onCharacteristicWriteRequest(reader, 1, GattManager.getInstance().characteristic, false, true, 0, value);
    }

    /** The readers the backend holds for a site. */
    static String devices(String siteId) {
        try {
            return portal("GET", "/site/" + siteId + "/devices");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What another administrator does on the portal: a call on the backend with this session's token; its answer. */
    static String portal(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybetia.server") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + SupremaAc.getInstance().getKeyManager().getSecondary().authToken);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

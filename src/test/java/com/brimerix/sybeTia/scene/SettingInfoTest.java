/*
 * Checks what SettingInfo shows. The first test covers the device, radio and version fields when
 * AdditionalMenu opens it. The second covers the credential type and registered day after an at=0
 * invitation issues a card. The third toggles Bluetooth, location providers, package features and
 * NFC through Robolectric shadows, and cycles pause and resume before each check, because the
 * screen reads the radios again on return.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.widget.TextView;

import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J22: the device and app information screen that the additional menu opens; the card's, once one is issued. */
@RunWith(RobolectricTestRunner.class)
public class SettingInfoTest {

    private static String text(SettingInfo s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDeviceRadiosAndVersions() {
        SettingsHost.sdk();
        AdditionalMenu menu = Robolectric.buildActivity(AdditionalMenu.class).setup().get();
        menu.findViewById(R.id.fl_setting_info_img).performClick();
        SettingInfo s = Robolectric.buildActivity(SettingInfo.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The device type is the manufacturer and the model joined by one space.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(s, R.id.tv_device_type));
        assertEquals(Build.VERSION.RELEASE, text(s, R.id.tv_device_os_version));
        // Under Robolectric's defaults the device reports BLE support but not NFC.
        assertEquals(s.getString(R.string.info_yes_value), text(s, R.id.tv_device_ble_supported));
        assertEquals(s.getString(R.string.info_no_value), text(s, R.id.tv_device_nfc_supported));
        // The app and SDK version texts are fixed literals, so changing either version changes
        // what these asserts expect.
        assertEquals("1.0.4(10)", text(s, R.id.tv_device_app_version));
        assertEquals("2.3.33", text(s, R.id.tv_device_sdk_version));
    }

    @Test
    public void anIssuedCardShowsItsIdTypeAndTheDayItWasRegistered() {
        // Unlike the at=1 links in the passcode tests, this flow goes straight to the card with no
        // passcode screen.
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001")).get();
        Wallet.card(home, 2);
        home.findViewById(R.id.menu_setting).performClick();
        // Each screen is reached by a real click, and AdminScenes.next checks the class of the
        // activity it started.
        Setting setting = AdminScenes.open(Setting.class, AdminScenes.next(home, Setting.class));
        setting.findViewById(R.id.fl_additional_menu_txt).performClick();
        AdditionalMenu menu = AdminScenes.open(AdditionalMenu.class, AdminScenes.next(setting, AdditionalMenu.class));
        menu.findViewById(R.id.fl_setting_info_txt).performClick();
        SettingInfo s = AdminScenes.open(SettingInfo.class, AdminScenes.next(menu, SettingInfo.class));
        assertEquals("26bit", text(s, R.id.tv_device_credential_id_type));
        // The card was issued during this test, so its registered day is today, formatted as
        // yy-MM-dd.
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date()), text(s, R.id.tv_device_credential_registered_date));
    }

    @Test
    public void theRadiosAreReadAgainOnReturn() {
        // FEATURE_NFC is set before the screen is built, so NfcAdapter.getDefaultAdapter can
        // return an adapter for the later NFC checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        SettingsHost.sdk();
        ActivityController<SettingInfo> c = Robolectric.buildActivity(SettingInfo.class).setup();
        SettingInfo s = c.get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((LocationManager) s.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Without the pause/resume cycle, the texts would still show the radio states read during
        // setup.
        c.pause().resume();
        // With Bluetooth off and GPS off, BLE shows off and the location service shows its default
        // text.
        assertEquals(s.getString(R.string.info_off_value), text(s, R.id.tv_device_ble_status));
        assertEquals(s.getString(R.string.setting_info_device_ble_location_service_default), text(s, R.id.tv_device_ble_location_service));
        // the network's location provider alone, with GPS off, allows the location service
        shadowOf((LocationManager) s.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        c.pause().resume();
        assertEquals(s.getString(R.string.setting_info_device_ble_location_service_allow), text(s, R.id.tv_device_ble_location_service));

        // NFC counts as supported only with host card emulation.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) s.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        c.pause().resume();
        assertEquals(s.getString(R.string.info_on_value), text(s, R.id.tv_device_ble_status));
        assertEquals(s.getString(R.string.setting_info_device_ble_location_service_allow), text(s, R.id.tv_device_ble_location_service));
        assertEquals(s.getString(R.string.info_no_value), text(s, R.id.tv_device_nfc_supported));
        // Adding host card emulation makes NFC count as supported. Its status stays off until the
        // adapter itself is enabled.
        shadowOf(s.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        c.pause().resume();
        assertEquals(s.getString(R.string.info_yes_value), text(s, R.id.tv_device_nfc_supported));
        assertEquals(s.getString(R.string.info_off_value), text(s, R.id.tv_device_nfc_status));
        shadowOf(NfcAdapter.getDefaultAdapter(s)).setEnabled(true);
        c.pause().resume();
        assertEquals(s.getString(R.string.info_on_value), text(s, R.id.tv_device_nfc_status));
    }
}

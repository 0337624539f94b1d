package app.ble.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.listeners.SceneCard;

/** J37: a reader's refusal shown on the card while the app is in front, as a notification while it is not. */
@RunWith(RobolectricTestRunner.class)
public class AuthResultTest {

    @Test
    public void anUnregisteredReaderIsShownOnTheCardInFrontAndNotifiedBehind() {
        ActivityController<MainActivity> launched = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001"));
        MainActivity home = launched.get();
        SceneCard card = Wallet.card(home, 2);

        // the user has allowed Bluetooth, as the home asked with the card
        String[] bluetooth = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(home.getApplication()).grantPermissions(bluetooth);
        home.onRequestPermissionsResult(12, bluetooth, new int[]{0, 0, 0, 0});

        // a reader that is not registered comes close: the BLE engine refuses it (818)
        BleScanManager.getInstance().handleScanResult(BleScanManagerTest.result("AA:BB:CC:00:00:02", 0xFFFF, "r", -20));
        View popup = card.view.findViewById(R.id.card_status_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(home.getString(R.string.auth_res_denied_not_registered_title), ((TextView) popup.findViewById(R.id.tv_status_popup_text)).getText().toString());

        // with BLE kept on behind the app (the settings' "always"), the app goes to the background
        SupremaAc.getInstance().setBackgroundFlag(true);
        launched.pause().stop();
        BleScanManager.getInstance().handleScanResult(BleScanManagerTest.result("AA:BB:CC:00:00:03", 0xFFFF, "r", -20));
        Notification shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(40961);
        assertEquals("[Bluetooth]" + home.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals(home.getString(R.string.AuthResNotRegisterDevice), shadowOf(shown).getContentText().toString());
        // a tap on it opens the app
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
    }
}

package app.logupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.CardHolder;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

import app.card.CardGuard;

/**
 * J40: a card presented to a reader leaves an event log in ac_log and the home's settings icon turns red; when the
 * reader's guard is released the log is posted to the event-log URL that /v1/urls names and marked uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogUploadTest {

    @Test
    public void aCardEventIsLoggedThenUploadedWhenTheGuardIsReleased() {
        CardHolder.issue("INV-USER3-1");
        MainActivity home = AppHost.launch(Wallet.launcher()).get();
        AppLogger logger = AppLogger.getInstance();

        // what BleScanManager does after a reader exchange
        CardGuard.getInstance().scheduleRelease(1000, "00:11:22:33:44:55");
        CardGuard.getInstance().reportCardEvent("card-3", "BLE", "544001001");
        HashMap[] pending = logger.logSource.getAllLogs();
        assertEquals(1, pending.length);
        assertEquals("544001001", pending[0].get("deviceSerial"));
        assertTrue(((String) pending[0].get("code")).endsWith("820"));
        // red at once: the scan checker's next BLE icon (every 3 s of real time) replaces it
        assertEquals(R.drawable.settings_logoff_red, shadowOf(home.settingsImage.getDrawable()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(AppHost.idleUntil(() -> logger.logSource.getAllLogs().length == 0, 30000));
        assertEquals("544001001", AppHost.backend().eventLogs.get(0).getAsJsonObject().get("deviceSerial").getAsString());
    }
}

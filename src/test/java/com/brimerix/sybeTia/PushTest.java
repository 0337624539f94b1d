package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.brimerix.sybeTia.firebase.MessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import app.card.CardStore;

/** J36: push messages shown as notifications; a new push token taken to the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A notification message as FCM hands it to the app, its texts named by string resource. */
    static RemoteMessage message(String titleKey, String bodyKey) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title_loc_key", titleKey);
        data.putString("gcm.n.body_loc_key", bodyKey);
        return new RemoteMessage(data);
    }

    @Test
    public void aMessageIsNotifiedByItsResourceTextsAndANewTokenReachesTheBackendOnce() {
        MainActivity home = Wallet.firstRun(Wallet.link("invite?at=0&inviteToken=INV-NOPASS-1&siteId=site-1001")).get();
        Wallet.card(home, 2);
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));

        // a key that names no text of the app leaves that text empty; the message is still notified
        service.onMessageReceived(message("label_badges", "no_such_text"));
        assertNotNull(notifications.getNotification(40961));
        service.onMessageReceived(message("label_badges", "popup_success_to_send_badge"));
        Notification shown = notifications.getNotification(40961);
        assertEquals(home.getString(R.string.label_badges), shadowOf(shown).getContentTitle().toString());
        assertEquals(home.getString(R.string.popup_success_to_send_badge), shadowOf(shown).getContentText().toString());

        JsonObject holder = AppHost.backend().holders.values().iterator().next();
        service.onNewToken("push-token-2");
        // the app keeps the token as sent once the backend's answer is in, after the backend stored it
        assertTrue(AppHost.idleUntil(() -> new JsonPrimitive("push-token-2").equals(holder.get("fcmToken"))
                && CardStore.getInstance().prefs.getBoolean("SUPREMA_WHETHER_UPLOAD_FCM_TOKEN", false), 30000));
        // the same token again is not sent again
        holder.addProperty("fcmToken", "as stored");
        service.onNewToken("push-token-2");
        AppHost.idleUntil(() -> false, 1000);
        assertEquals("as stored", holder.get("fcmToken").getAsString());
    }
}

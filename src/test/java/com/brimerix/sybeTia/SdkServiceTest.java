/*
 * Launches the app from the launcher and checks that it posts a notification with id 999 on the
 * SUPREMA_FOREGROUND_SERVICE channel. It then fires NotificationController's connect intent, lets
 * the services run, and inflates the notification's view to check that the connecting image shows
 * while the unlock text is hidden.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.sybetia.NotificationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkServiceTest {
    @Test
    public void theServiceShowsItsNotificationWhoseForceConnectStartsConnecting() throws Exception {
        MainActivity home = AppHost.launch(Wallet.launcher()).get();
        Notification shown = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(999);
        assertNotNull("no foreground notification", shown);
        assertEquals("SUPREMA_FOREGROUND_SERVICE", shown.getChannelId());

        // the notification's force-connect button
        NotificationController.connectIntent.send();
        // The view below is built only after the services have run, so it reflects the state that
        // follows the send.
        AppHost.runServices();
        View view = NotificationController.notificationView.apply(home, new FrameLayout(home));
        assertEquals(View.VISIBLE, view.findViewById(R.id.notifi_connecting_img).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.notifi_unlock_text).getVisibility());
    }
}

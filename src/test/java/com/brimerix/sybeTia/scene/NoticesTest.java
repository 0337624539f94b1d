/*
 * Issues a card for the invitation, then builds Notices from the Intent that Setting sends and
 * reads the first row of its list. Tapping that row should make the row's WebView load the
 * notice's file from the test backend. The WebView's last URL is polled for up to 30 seconds.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.CardHolder;
import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J20: the site's notices listed from Setting's row, newest first; a tapped notice opens its file in the row's
 * WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Test
    public void noticesListTheSitesNoticesAndATapOpensTheFile() {
        // The card is issued before the activity is built, because setup() runs create, start and
        // resume in one go.
        CardHolder.issue("INV-USER3-1");
        // the Intent Setting.openNotices sends
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notices.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Notices screen = Robolectric.buildActivity(Notices.class, intent).setup().get();
        // Row 0 is read only after AdminScenes.rows hands back the list.
        RecyclerView list = AdminScenes.rows(screen.listView, 2);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Lobby readers are being replaced", ((TextView) first.itemView.findViewById(R.id.tv_notice_title)).getText().toString());

        // The click goes to the row's inner layout, not to itemView itself.
        first.itemView.findViewById(R.id.ll_item_notice).performClick();
        WebView page = first.itemView.findViewById(R.id.wv_notice);
        // The URL is built from the backend's port at run time, so no fixed port is assumed. Since
        // row 0 is the one tapped, its notice is expected to be ntc-1.
        String file = "http://127.0.0.1:" + AppHost.backend().port() + "/v1/notices/ntc-1/file";
        // The load may come after a network round trip, so the WebView shadow's last loaded URL is
        // polled rather than read once.
        assertTrue(AppHost.idleUntil(() -> file.equals(shadowOf(page).getLastLoadedUrl()), 30000));
    }
}

/*
 * Drives the app end to end under Robolectric, through the badge sheet and the BLE discovery path,
 * and checks what the server then reports. CardHolder.issue sets up a site card, and
 * AppHost.idleUntil waits up to 30000 for a condition. Results from asynchronous listeners are
 * gathered into lists and read back with CardHolder.await.
 */
package app.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.CardHolder;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.listeners.CardPagerManager;

/**
 * J11: from the home's badge button, the sheet lists the site's teammates; a badge picked for one and sent is
 * counted for that user on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeSheetTest {

    @Test
    public void aBadgeSentFromTheSheetIsReceivedByTheTeammate() {
        String site = CardHolder.issue("INV-USER3-1");
        MainActivity home = AppHost.launch(Wallet.launcher()).get();
        CardPagerManager pager = CardPagerManager.getInstance(home);
        // The home screen is only used once the card view for the issued site exists and reports
        // status 2.
        assertTrue(AppHost.idleUntil(() -> pager.cardViews != null && pager.cardViews.get(site) != null && pager.cardViews.get(site).getStatus() == 2, 30000));

        // shown as the user record has useBadge
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_user_badge).getVisibility());
        home.findViewById(R.id.main_user_badge).performClick();
        // Clicking the badge button adds the sheet as a fragment; the test waits for it before
        // casting fragment 0.
        assertTrue(AppHost.idleUntil(() -> !home.getSupportFragmentManager().getFragments().isEmpty(), 30000));
        BadgeSheet sheet = (BadgeSheet) home.getSupportFragmentManager().getFragments().get(0);
        ProfilePage page = (ProfilePage) sheet.pagerAdapter.pages.get(0);
        // Two entries must load before the grid is touched, since the clicks below use its first
        // child.
        assertTrue(AppHost.idleUntil(() -> page.adapter.getCount() == 2, 30000));
        GridView grid = page.gridView;
        // Tapping the first teammate opens the popup, and tapping its first icon picks a badge.
        // Only after that does the send button become enabled.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        page.popup.iconContainer.getChildAt(0).performClick();
        assertTrue(sheet.sendButton.isEnabled());
        sheet.sendButton.performClick();
        String sent = home.getString(R.string.popup_success_to_send_badge);
        assertTrue(AppHost.idleUntil(() -> sent.equals(shownMessage()), 30000));

        // counted on the server for that teammate
        String teammate = page.adapter.getEntryId(0);
        List<HashMap> got = new ArrayList<>();
        SupremaAc.getInstance().getReceivedBadges(teammate, new UserManagement.UserManagementListener() {
            public void onResult(HashMap badges) {
                got.add(badges);
            }
        });
        // The server's reviewsCount for that user must show 1 under "thumb".
        assertEquals(1, ((Map) CardHolder.await(got, 1).get(0).get("reviewsCount")).get("thumb"));
    }

    @Test
    public void aTeammateReadNearbyOverBleLearnsWhoFoundThem() {
        String site = CardHolder.issue("INV-USER3-1");
        // what onCardIdRead hands on when a teammate's card (user key P3X8L1) is read nearby
        SupremaAc.getInstance().handleDiscoveredUser(site + ",P3X8L1");
        Object finder = null;
        // The server may not record the discovery at once, so the query is retried up to 50 times.
        // Each try gathers one fresh result.
        for (int tries = 0; tries < 50 && finder == null; tries++) {
            List<ArrayList<LinkedHashMap>> got = new ArrayList<>();
            SupremaAc.getInstance().fetchUsersWhoFoundMe("user-2", new UserManagement.UserManagementListener() {
                public void onResult(ArrayList<LinkedHashMap> users) {
                    got.add(users);
                }
            });
            ArrayList<LinkedHashMap> users = CardHolder.await(got, 1).get(0);
            // An empty list means no finder yet, which keeps the loop going.
            finder = users.isEmpty() ? null : users.get(0).get("userId");
        }
        assertEquals("user-3", finder);
    }

    static String shownMessage() {
        // Returns null while no dialog has been shown, so idleUntil keeps waiting instead of
        // failing on a null view.
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown == null ? null : ((TextView) shown.findViewById(R.id.tv_message)).getText().toString();
    }
}

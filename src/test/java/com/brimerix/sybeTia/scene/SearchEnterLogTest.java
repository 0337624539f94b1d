package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.card.packet2.Session;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.CardHolder;
import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * J19: the entrance log searched from Setting's row: the holder's logs of the stand-in, 20 a page, the next page on
 * scrolling to the bottom; public-site users and a refused token get the app's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEnterLogTest {

    static SearchEnterLog open(String invitation) {
        CardHolder.issue(invitation);
        // Setting's row opens the log; the holder's session keeps it open (no sign-in asked)
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.fl_enter_log_txt).performClick();
        SearchEnterLog screen = Robolectric.buildActivity(SearchEnterLog.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // with one site the spinner shows its "select a site" hint: the user picks the site
        screen.siteSpinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void searchShowsTheHoldersLogsAndTheNextPageOnScroll() {
        SearchEnterLog screen = open("INV-USER3-1");
        assertTrue(screen.searchButton.isEnabled());
        // from yesterday, so that the seeded logs of the last minutes count at any hour
        screen.findViewById(R.id.fl_btn_start_date).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        screen.startDatePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        screen.startDatePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

        screen.searchButton.performClick();
        TextView count = screen.findViewById(R.id.search_count);
        assertTrue(AppHost.idleUntil(() -> count.getText().toString().equals("총 20건"), 30000));
        RecyclerView list = screen.enterLogRecyclerView;
        assertEquals(21, screen.totalCount);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_enter_event);
        assertEquals(screen.getString(R.string.code_auth_deny_time), first.getText().toString());

        // the next page is asked for only once the loading panel has faded out
        assertTrue(AppHost.idleUntil(() -> screen.loadingPopup.hidden, 30000));
        list.smoothScrollBy(0, 100000);
        assertTrue(AppHost.idleUntil(() -> count.getText().toString().equals("총 21건"), 30000));
        assertEquals(2, screen.offset);
    }

    @Test
    public void aTokenTheServerRefusesShowsTheLoadFailure() {
        SearchEnterLog screen = open("INV-USER3-1");
        Session session = SupremaAc.getInstance().getKeyManager().getPrimary();
        String token = session.authToken;
        // revoked on the server while the session is still fresh, so the app sends it without signing in again
        session.authToken = "revoked";
        try {
            screen.searchButton.performClick();
            String failure = screen.getString(R.string.popup_failed_load_event_logs);
            assertTrue(AppHost.idleUntil(() -> failure.equals(SettingsHost.message()), 30000));
        } finally {
            session.authToken = token;
        }
    }
}

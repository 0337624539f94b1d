/*
 * Drives the administrator sign-in scenes under Robolectric against a StandInBackend that each
 * test gets fresh from AdminScenes.start in start. signin builds a Signin activity and fills its
 * e-mail and password fields. passcode then clicks sign-in, expects the next intent to target
 * Passcode with Type 1003, opens that scene and enters a code. The tests chain these two helpers
 * to check where a correct code, an account without a code step and a second administrator lead,
 * and that a wrong password, a wrong code or no network start nothing.
 */
package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.StandInBackend;

/** J25: the administrator signs in with e-mail, password and the e-mailed code. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {
    /**
     * Set before every test; passcode reads the e-mailed code from its mailbox, and the offline
     * case checks that the mailbox stays empty.
     */
    StandInBackend backend;

    @Before
    public void start() {
        backend = AdminScenes.start();
    }

    Signin signin(String email, String password) {
        Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
        ((EditText) signin.findViewById(R.id.et_email)).setText(email);
        ((EditText) signin.findViewById(R.id.et_pw)).setText(password);
        return signin;
    }

    /**
     * A null code means the code the backend put in its mailbox for AdminScenes.EMAIL; any other
     * value, such as "000000", is typed as given. getIntExtra's default of 0 makes a missing Type
     * extra fail the 1003 check.
     */
    Passcode passcode(Signin signin, String code) {
        signin.findViewById(R.id.btn_signin).performClick();
        Intent toPasscode = AdminScenes.next(signin, Passcode.class);
        assertEquals(1003, toPasscode.getIntExtra("Type", 0));
        Passcode passcode = AdminScenes.open(Passcode.class, toPasscode);
        PasscodeTest.enter(passcode, code != null ? code : backend.mailbox.get(AdminScenes.EMAIL));
        return passcode;
    }

    @Test
    public void theEmailedCodeOpensTheSiteList() {
        // The correct password plus a null code takes the mailbox code, so the Passcode scene must
        // then start SiteList with FROM set to "SIGNIN".
        Passcode passcode = passcode(signin(AdminScenes.EMAIL, "Admin#2024"), null);
        Intent toSites = AdminScenes.next(passcode, SiteList.class);
        assertEquals("SIGNIN", toSites.getStringExtra("FROM"));

        SiteList sites = AdminScenes.open(SiteList.class, toSites);
        RecyclerView list = AdminScenes.rows(sites.findViewById(R.id.recycler_site_list), 1);
        assertEquals("Brimerix HQ", ((TextView) list.getChildAt(0).findViewById(R.id.txv_site_name)).getText().toString());
    }

    @Test
    public void anAccountWithoutCodeAndSitesGoesToTheEmptyListAndItsEmailIsRemembered() {
        // The owner account goes straight to SiteListEmpty after the sign-in click, with no
        // Passcode step; the fl_save_check_img click before it is why a new Signin must come up
        // with this e-mail already filled in.
        Signin signin = signin("owner@brimerix.com", "Owner#2024");
        signin.findViewById(R.id.fl_save_check_img).performClick();
        signin.findViewById(R.id.btn_signin).performClick();
        AdminScenes.next(signin, SiteListEmpty.class);

        Signin again = Robolectric.buildActivity(Signin.class).setup().get();
        assertEquals("owner@brimerix.com", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
    }

    @Test
    public void anotherAdministratorWithoutSitesSignedInAfterTheFirstSeesNoneOfItsSites() {
        // The first administrator finishes the full code flow to SiteList, yet the second sign-in
        // must still land on SiteListEmpty, so the first session's sites must not carry over.
        AdminScenes.next(passcode(signin(AdminScenes.EMAIL, "Admin#2024"), null), SiteList.class);
        Signin other = signin("owner@brimerix.com", "Owner#2024");
        other.findViewById(R.id.btn_signin).performClick();
        AdminScenes.next(other, SiteListEmpty.class);
    }

    @Test
    public void wrongPasswordWrongCodeAndNoNetworkAreRefused() {
        Signin signin = signin(AdminScenes.EMAIL, "wrong");
        signin.findViewById(R.id.btn_signin).performClick();
        // The wrong password is refused on the same screen: the test polls until et_error_msg is
        // visible, then checks that no activity was queued.
        AdminScenes.waitFor(() -> signin.findViewById(R.id.et_error_msg).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(signin).getNextStartedActivity());

        Passcode passcode = passcode(signin(AdminScenes.EMAIL, "Admin#2024"), "000000");
        TextView error = passcode.findViewById(R.id.sign_pin_middle_error);
        AdminScenes.waitFor(() -> {
            // Each poll moves the main looper clock on by one second, so work that Passcode posts
            // with a delay can run before the error view is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return error.getVisibility() == View.VISIBLE;
        });
        assertEquals(passcode.getString(R.string.otp_explain_fail), error.getText().toString());
        assertNull(shadowOf(passcode).getNextStartedActivity());

        // Clearing the mailbox first lets the final size of 0 show that the offline attempt asked
        // for no code.
        backend.mailbox.clear();
        ConnectivityManager cm = (ConnectivityManager) signin.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the phone look offline; the click must then show
        // et_off_line_msg, keep et_error_msg gone and start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        Signin offline = signin(AdminScenes.EMAIL, "Admin#2024");
        offline.findViewById(R.id.btn_signin).performClick();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.et_off_line_msg).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.et_error_msg).getVisibility());
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertEquals(0, backend.mailbox.size());
    }
}

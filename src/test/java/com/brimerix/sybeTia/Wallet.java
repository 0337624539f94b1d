package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brimerix.sybeTia.scene.UserAsign;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.listeners.CardPagerManager;
import app.listeners.SceneCard;

/** The card holder's side for tests: invitation links as Play services hands them over, consent, the card on the home. */
public final class Wallet {
    public static final String SITE = "site-1001";

    private Wallet() {
    }

    /** The Intent with which the launcher starts the app. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** The Intent with which Play services opens the app for a clicked link (its path and query). */
    public static Intent link(String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, "https://api.mc.backend.example/" + target,
                0, 0L, null, null), intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    /** The app launched with intent on its first run, the consent given on the screen that it opens. */
    public static ActivityController<MainActivity> firstRun(Intent intent) {
        ActivityController<MainActivity> home = AppHost.launch(intent);
        Intent[] next = new Intent[1];
        assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(home.get()).getNextStartedActivity()) != null, 30000));
        assertEquals(UserAsign.class.getName(), next[0].getComponent().getClassName());
        // the consent screen comes to the front; once it finishes, the home does again
        home.pause().stop();
        ActivityController<UserAsign> consent = Robolectric.buildActivity(UserAsign.class, next[0]).setup();
        consent.get().findViewById(R.id.agree_click_area_1).performClick();
        consent.get().findViewById(R.id.agree_confirm).performClick();
        consent.pause();
        home.restart().resume();
        consent.stop().destroy();
        return home;
    }

    /** The card that the home shows for the seeded site, once it shows one with status; fails otherwise. */
    public static SceneCard card(MainActivity home, int status) {
        return card(home, SITE, status);
    }

    /** The card that the home shows for site, once it shows one with status; fails otherwise. */
    public static SceneCard card(MainActivity home, String site, int status) {
        CardPagerManager pager = CardPagerManager.getInstance(home);
        SceneCard[] card = new SceneCard[1];
        assertTrue("no card with status " + status, AppHost.idleUntil(() ->
                pager.cardViews != null && (card[0] = pager.cardViews.get(site)) != null && card[0].getStatus() == status, 30000));
        // a status set off the main thread posts its view update just after; let that run too
        AppHost.idleUntil(() -> false, 300);
        return card[0];
    }

    /** The message dialog on screen whose text starts with text, once one shows; null if none does. */
    public static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        AppHost.idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.isShowing() ? d.findViewById(R.id.tv_message) : null;
                if (message != null && message.getText().toString().startsWith(text)) found[0] = d;
            }
            return found[0] != null;
        }, 30000);
        return found[0];
    }
}

package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.UserAsign;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.listeners.CardPagerManager;
import app.listeners.SceneCard;

/** The card holder's side for tests: invitation links as Play services hands them over, consent, the store's card. */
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
        CardPagerManager pager = CardPagerManager.getInstance(home);
        SceneCard[] card = new SceneCard[1];
        assertTrue("no card with status " + status, AppHost.idleUntil(() -> {
            publish();
            return pager.cardViews != null && (card[0] = pager.cardViews.get(SITE)) != null && card[0].getStatus() == status;
        }, 30000));
        return card[0];
    }

    private static boolean published;
    /** Whether the backend's store holds the document of the card's access level. */
    public static boolean levelDocument = true;

    /**
     * What the backend writes to the store once it has issued the card: the card's document (status 2, active) and
     * its access level's; written as soon as the holder record is on the phone, before the app listens.
     */
    static void publish() {
        HashMap holder = SupremaAc.getInstance().getUserMap(SITE);
        if (published || holder == null) return;
        published = true;
        store(cardPath(), Map.of("ss", 2L));
        if (levelDocument) store("Sites/acc-1001/Sites/" + SITE + "/ALs/al-1", Map.of("ut", 1717200000000L));
    }

    /** The store's document of the issued card. */
    public static String cardPath() {
        return "Cards/" + SupremaAc.getInstance().getUserMap(SITE).get("holderKey") + "/card-1/card-1";
    }

    public static void store(String path, Map<String, Object> document) {
        int cut = path.lastIndexOf('/');
        FirebaseFirestore.getInstance().collection(path.substring(0, cut)).document(path.substring(cut + 1)).set(document);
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

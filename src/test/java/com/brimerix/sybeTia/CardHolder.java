package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.rest.Response;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A card holder as the app makes one: the SDK set up as its service does, then an invitation of the seed redeemed,
 * the holder signed in and the user record loaded through the app's RestApiRequest calls (those of MainActivity's
 * issuance path).
 */
public final class CardHolder {

    private static String issued;

    private CardHolder() {
    }

    /** Returns the site id the card was issued for; the same invitation again in one JVM keeps the first card. */
    public static String issue(String inviteToken) {
        if (inviteToken.equals(issued)) {
            return SupremaAc.getInstance().getLoginId();
        }
        issued = inviteToken;
        AppHost.backend();
        AppHost.install();
        assertTrue(SupremaAc.getInstance().initialize(RuntimeEnvironment.getApplication(), "", false));
        RestApiRequest api = SupremaAc.getInstance().getRestApi();
        List<Integer> got = new ArrayList<>();
        api.getCardAuthData(inviteToken, "", new RestApiRequest.RestApiAuthStatusListener() {
            public void onProcess(int status, String message) {
                got.add(status);
            }

            public void onProcess(int status, Response body) {
                got.add(status);
            }
        });
        assertEquals(2, (int) await(got, 1).get(0));
        api.cardHolderLogin((status, message) -> got.add(status));
        assertEquals(0, (int) await(got, 2).get(1));
        api.getUserData(SupremaAc.getInstance().getLoginId(), (status, message) -> got.add(status));
        assertEquals(200, (int) await(got, 3).get(2));
        return SupremaAc.getInstance().getLoginId();
    }

    public static <T> List<T> await(List<T> got, int count) {
        assertTrue("no answer from the app", AppHost.idleUntil(() -> got.size() >= count, 30000));
        return got;
    }
}

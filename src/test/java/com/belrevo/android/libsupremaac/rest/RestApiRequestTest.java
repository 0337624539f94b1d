package com.belrevo.android.libsupremaac.rest;

import static org.junit.Assert.assertEquals;

import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.CardHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.card.CardRepository;

/**
 * J42: RestApiRequest's status convention through one call (the card template of J9): 0 with the holder's " Bearer"
 * token, -1 with "message(errorCode)" when the server refuses, -2 when no body comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class RestApiRequestTest {

    static String template(RestApiRequest api, String cardId) {
        List<String> got = new ArrayList<>();
        api.getCardTemplate(cardId, (status, message) -> got.add(status + " " + message));
        return CardHolder.await(got, 1).get(0);
    }

    @Test
    public void statusIsZeroOrMinusOneWithMessageAndCodeOrMinusTwoWithoutBody() {
        CardHolder.issue("INV-USER3-1");
        RestApiRequest api = RestApiRequest.getInstance();
        assertEquals("0 ", template(api, "card-3"));
        assertEquals(true, CardRepository.getInstance().getValueByKey("card-3").length() > 0);
        assertEquals("-1 Not this card holder's card.(INVALID_TOKEN_PERMISSION)", template(api, "card-1"));
        // an invitation whose link host does not answer
        api.createDeepLinkClient("http://127.0.0.1:1");
        assertEquals("-2 ", template(api, "card-3"));
        api.createDeepLinkClient("http://127.0.0.1:" + AppHost.backend().port());
    }
}

/*
 * Callback that, on a true result, asks SupremaAc's REST API to confirm the dynamic card status
 * for its card ID and type. A nonzero status from that call is reported as a cardStatusSyncError
 * event carrying the card ID and error message. Status 0 sends no event.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

public class DynamicCardConfirmCallback implements CardPagerManager.BooleanCallback {

    public final String cardId;
    public final int cardType;

    public DynamicCardConfirmCallback(CardPagerManager owner, String cardId, int cardType) {
        this.cardId = cardId;
        this.cardType = cardType;
    }

    @Override
    public void onResult(boolean result) {
        // A false result makes no request.
        if (result) {
            SupremaAc.getInstance()
                    .getRestApi()
                    .confirmDynamicCardStatus(
                            cardId,
                            cardType,
                            new RestApiRequest.RestApiStatusListener() {
                                @Override
                                public void onProcess(int status, String errorMessage) {
                                    if (status != 0) {
                                        SupremaAc.getInstance()
                                                .sendEventWithStatusPair(1, cardId, "cardStatusSyncError", errorMessage);
                                    }
                                }
                            });
        }
    }
}

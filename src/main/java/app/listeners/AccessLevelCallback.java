/*
 * Receives a yes/no result from CardPagerManager. On yes, it requests the user data for the given
 * id from the REST API and then refreshes that id's card. On no, it only hides the loading
 * indicator.
 */
package app.listeners;

import app.card.CardRepository;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

import java.util.HashMap;

// CardPagerManager.BooleanCallback 구현: 사용자 데이터 갱신
public class AccessLevelCallback implements CardPagerManager.BooleanCallback {
    public final CardPagerManager controller;
    public final String accessLevelId;

    public AccessLevelCallback(CardPagerManager controller, String accessLevelId) {
        this.controller = controller;
        this.accessLevelId = accessLevelId;
    }

    @Override
    public void onResult(boolean z) {
        if (z) {
            SupremaAc.getInstance().getRestApi().getUserData(accessLevelId, new RestApiRequest.RestApiStatusListener() {
                @Override
                public void onProcess(int i, String str) {
                    CardPagerManager.hideLoading(controller);
                    // A status other than 0 or 200 takes the locally stored user info, sets its
                    // tagOnly entry to false and saves it through CardRepository.
                    if (i != 0 && i != 200) {
                        HashMap<String, Object> userInfo = SupremaAc.getInstance().getUserInfo(accessLevelId);
                        userInfo.put("tagOnly", false);
                        CardRepository.getInstance().saveRecordKind3(accessLevelId, userInfo);
                    }
                    // Reached for every status, so event 2 and the card refresh follow both a
                    // plain reply and the local save.
                    SupremaAc.getInstance().sendEventWithoutData(2, accessLevelId);
                    controller.refreshCard(accessLevelId);
                }
            });
        } else {
            CardPagerManager.hideLoading(controller);
        }
    }
}

/*
 * Callback that, on a true result, sends the stored status value to SupremaAc's
 * setDynamicCardStatus. A false result sends nothing.
 */
package app.listeners;

import app.card.EnvConfig;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

public class DynamicCardStatusCallback implements CardPagerManager.BooleanCallback {

    public final CardPagerManager owner;
    public final int status;

    public DynamicCardStatusCallback(CardPagerManager owner, int status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            SupremaAc.getInstance()
                    .getRestApi()
                    .setDynamicCardStatus(
                            status,
                            new RestApiRequest.RestApiStatusListener() {
                                // Inside this method, the parameter status is the request outcome;
                                // it shadows the field of the same name.
                                @Override
                                public void onProcess(int status, String errorMessage) {
                                    String tag = owner.tag;
                                    boolean isDev = EnvConfig.isDev;
                                }
                            });
        }
    }
}

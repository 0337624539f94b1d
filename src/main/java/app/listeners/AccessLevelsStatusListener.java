/*
 * Receives the status of a request for access levels and composes a text from the status code and
 * message; the controller passed in is kept as a field.
 */
package app.listeners;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;

// getAccessLevels 요청 결과 Callback
public class AccessLevelsStatusListener implements RestApiRequest.RestApiStatusListener {
    public final CardPagerManager controller;

    public AccessLevelsStatusListener(CardPagerManager controller) {
        this.controller = controller;
    }

    @Override
    public void onProcess(int status, String statusMsg) {
        String retMsg = "getAccessLevelsRequest : " + status + ", String : " + statusMsg;
    }
}

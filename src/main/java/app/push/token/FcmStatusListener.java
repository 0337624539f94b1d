/*
 * Turns a REST status into a boolean for a token callback: status 0 counts as success and any
 * other code as failure, and the description is not used.
 */
package app.push.token;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;

public class FcmStatusListener implements RestApiRequest.RestApiStatusListener {
public final FcmTokenManager.TokenCallback callback;

@Override
public void onProcess(int statusCode, String description) {
        boolean whetherLoginSuccess = false;

        if(statusCode == 0) {
        whetherLoginSuccess = true;
        }

        this.callback.onResult(whetherLoginSuccess);
}

public FcmStatusListener(FcmTokenManager manager, FcmTokenManager.TokenCallback  tokenCallback) {
        callback = tokenCallback;
}
}

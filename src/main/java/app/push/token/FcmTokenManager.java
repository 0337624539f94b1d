/*
 * Keeps the device's push token in preferences and registers it with the server. setToken skips
 * the server when the token matches the stored one and the upload flag is set. Otherwise it logs
 * the card holder in through FcmStatusListener, LoginTokenCallback turns that result into an
 * uploadToken call, and the final outcome is written back as the upload flag.
 */
package app.push.token;

import android.content.SharedPreferences;

import app.card.CardStore;
import app.card.EnvConfig;
import app.util.LogUtil;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;

public class FcmTokenManager {

    public static FcmTokenManager instance;
    public String tag = FcmTokenManager.class.getSimpleName();
    /**
     * Read from the card store once, when the instance is created.
     */
    public String currentToken = CardStore.getInstance().getStoredFcmToken();

    public void setToken(String token) {

        boolean existToken = false;

        // The token must be non-null here; a new token always leaves existToken false, which
        // forces an upload.
        if (token.equals(CardStore.getInstance().getStoredFcmToken())) {
            SharedPreferences prefs = CardStore.getInstance().prefs;
            if (prefs != null) {
                try{
                    // A read failure leaves existToken false, so the token is sent again.
                    existToken = prefs.getBoolean("SUPREMA_WHETHER_UPLOAD_FCM_TOKEN", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if(!existToken) {
            TokenCallback setTokenCallback = new TokenCallback() {
                @Override
                public void onResult(boolean whetherSuccess) {
                    if(EnvConfig.isDev) {
                        String dstr = tag + "Set fcm token to server: " + whetherSuccess;
                    }

                    CardStore.getInstance().setWhetherUploadFcmToken(whetherSuccess);
                }
            };

            TokenCallback loginTokenCallback = new LoginTokenCallback(this, token, setTokenCallback);

            RestApiRequest.getInstance().cardHolderLogin(new FcmStatusListener(this, loginTokenCallback));
        }

        // The token is stored whether or not an upload was started, so a later call with the same
        // token checks only the upload flag.
        SharedPreferences prefs = CardStore.getInstance().prefs;
        if (prefs != null) {
            LogUtil.putString(prefs, "SUPREMA_STORED_FCM_TOKEN", token);
        }

        this.currentToken = token;
    }

    public final void uploadToken(String pushToken, TokenCallback tokenCallback) {
        try {
            RestApiRequest.RestApiStatusListener listener = new RestApiRequest.RestApiStatusListener() {
                @Override
                public void onProcess(int statusCode, String description) {
                    boolean whetherSuccess = false;

                    // Status 0 is success, as in FcmStatusListener.
                    if(statusCode == 0) {
                        whetherSuccess = true;
                    }

                    tokenCallback.onResult(whetherSuccess);
                }
            };

            RestApiRequest.getInstance().setFcmTokenToServer(pushToken, listener);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public interface TokenCallback {
        public void onResult(boolean whetherSuccess);
    }
}

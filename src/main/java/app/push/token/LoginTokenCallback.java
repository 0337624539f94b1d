/*
 * Chains a login result into a token upload. After a successful login it uploads the token through
 * the manager and passes the upload result to the wrapped callback; after a failed login it passes
 * false straight through without uploading.
 */
package app.push.token;

public class LoginTokenCallback implements FcmTokenManager.TokenCallback {
    public final FcmTokenManager manager;
    public final FcmTokenManager.TokenCallback callback;
    public final String token;

    @Override
    public void onResult(boolean whetherLoginSuccess) {
        if(whetherLoginSuccess) {
            manager.uploadToken(this.token, new FcmTokenManager.TokenCallback() {
                @Override
                public void onResult(boolean whetherUploadSuccess) {
                    LoginTokenCallback.this.callback.onResult(whetherUploadSuccess);
                }
            });

        } else {
            this.callback.onResult(whetherLoginSuccess);
        }
    }

    public LoginTokenCallback(FcmTokenManager manager, String token, FcmTokenManager.TokenCallback tokenCallback) {
        super();
        this.manager = manager;
        this.token = token;
        this.callback = tokenCallback;
    }
}

/*
 * Last step of loginFirebase: stores the outcome of the card-holder login in loginFinished, which
 * initialize reads, and then passes it on to the original callback.
 */
package app.listeners;

public class AuthResultCallback implements CardPagerManager.BooleanCallback {
    public final AuthCompleteListener listener;

    public AuthResultCallback(AuthCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success) {
        listener.owner.loginFinished = success;
        listener.callback.onResult(success);
    }
}

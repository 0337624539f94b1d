/*
 * Completes the Firebase Auth email and password sign-in that loginFirebase starts. On every
 * completion it clears the manager's loginInProgress flag, so later sign-ins are no longer turned
 * away. On success it clears the stored expiry and chains a card-holder REST login through
 * AuthResultCallback. On failure it reports false straight to the caller's callback.
 */
package app.listeners;

import androidx.annotation.NonNull;

import app.util.LogUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.belrevo.android.libsupremaac.SupremaAc;

public class AuthCompleteListener implements OnCompleteListener<AuthResult> {
    public final CardPagerManager owner;
    public final CardPagerManager.BooleanCallback callback;

    public AuthCompleteListener(CardPagerManager owner, CardPagerManager.BooleanCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        LogUtil.builder("onComplete : ").append(task.isSuccessful()).toString();
        this.owner.loginInProgress = false;
        if (task.isSuccessful()) {
            SupremaAc.getInstance().clearExpiry();
            this.owner.loginCardHolder(new AuthResultCallback(this));
        } else {
            this.callback.onResult(false);
        }
    }
}

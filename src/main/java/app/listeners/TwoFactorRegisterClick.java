/*
 * Click handler for the PIN lock: it opens the PIN screen in MODIFY mode when a PIN is already
 * registered, or in REGISTER mode when none is.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorRegisterClick implements View.OnClickListener {

    public final TwoFactorAuthentications authentications;

    public TwoFactorRegisterClick(TwoFactorAuthentications authentications) {
        this.authentications = authentications;
    }

    @Override
    public void onClick(View v) {
        if (TwoFactorAuthentications.isPinRegistered(authentications)) {
            TwoFactorAuthentications.openPinLock(authentications, "MODIFY");
        } else {
            TwoFactorAuthentications.openPinLock(authentications, "REGISTER");
        }
    }
}

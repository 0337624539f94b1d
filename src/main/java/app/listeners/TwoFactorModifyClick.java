/*
 * Click handler for the pattern lock: it opens the pattern screen in MODIFY mode when a pattern is
 * already registered, or in REGISTER mode when none is.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorModifyClick implements View.OnClickListener {

    public final TwoFactorAuthentications authentications;

    public TwoFactorModifyClick(TwoFactorAuthentications authentications) {
        this.authentications = authentications;
    }

    @Override
    public void onClick(View v) {
        if (TwoFactorAuthentications.isPatternRegistered(authentications)) {
            TwoFactorAuthentications.openPatternLock(authentications, "MODIFY");
        } else {
            TwoFactorAuthentications.openPatternLock(authentications, "REGISTER");
        }
    }
}

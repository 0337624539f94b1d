/*
 * Click listener that passes a tap to TwoFactorAuthentications.onBackPressed, so the view acts
 * like the back key on that screen.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorBackClick implements View.OnClickListener {

    public final TwoFactorAuthentications authentications;

    public TwoFactorBackClick(TwoFactorAuthentications authentications) {
        this.authentications = authentications;
    }

    @Override
    public void onClick(View v) {
        authentications.onBackPressed();
    }
}

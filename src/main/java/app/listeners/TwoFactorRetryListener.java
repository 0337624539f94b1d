/*
 * Any dialog button runs the PIN radio button's click listener again through callOnClick, as if it
 * had been tapped.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorRetryListener implements DialogInterface.OnClickListener {
    public final TwoFactorAuthentications authentications;

    public TwoFactorRetryListener(TwoFactorAuthentications twoFactorAuthentications) {
        this.authentications = twoFactorAuthentications;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.authentications.pinRadio.callOnClick();
    }
}

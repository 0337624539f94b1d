/*
 * Any dialog button calls TwoFactorAuthentications.openPinLock with "DELETE"; which button was
 * pressed is not checked.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorDeleteListener implements DialogInterface.OnClickListener {
    public final TwoFactorAuthentications authentications;

    public TwoFactorDeleteListener(TwoFactorAuthentications twoFactorAuthentications) {
        this.authentications = twoFactorAuthentications;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        TwoFactorAuthentications.openPinLock(this.authentications, "DELETE");
    }
}

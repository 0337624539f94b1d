/*
 * Dialog click handler that calls TwoFactorAuthentications.openSecuritySettings, whatever button
 * or item index which carries.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorDialogConfirm implements DialogInterface.OnClickListener {

    public final TwoFactorAuthentications authentications;

    public TwoFactorDialogConfirm(TwoFactorAuthentications authentications) {
        this.authentications = authentications;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TwoFactorAuthentications.openSecuritySettings(authentications);
    }
}

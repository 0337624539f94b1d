/*
 * Dialog click handler whose onClick does nothing; the constructor accepts authentications but
 * does not keep it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorNoOpDialog implements DialogInterface.OnClickListener {

    public TwoFactorNoOpDialog(TwoFactorAuthentications authentications) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}

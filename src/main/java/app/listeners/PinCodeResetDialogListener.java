/*
 * Whichever button is pressed, the dialog calls PinCodeLock.completeAndFinish on the lock; the
 * button index is not read.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.PinCodeLock;

public class PinCodeResetDialogListener implements DialogInterface.OnClickListener {
    public final PinCodeLock lock;

    public PinCodeResetDialogListener(PinCodeLock pinCodeLock) {
        this.lock = pinCodeLock;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        PinCodeLock.completeAndFinish(this.lock);
    }
}

/*
 * Whichever button is pressed, the PIN is reset through PinCodeLock.resetPin and then the lock
 * activity is finished.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.PinCodeLock;

public class PinCodeExitDialogListener implements DialogInterface.OnClickListener {
    public final PinCodeLock lock;

    public PinCodeExitDialogListener(PinCodeLock pinCodeLock) {
        this.lock = pinCodeLock;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        PinCodeLock.resetPin(this.lock);
        this.lock.finish();
    }
}

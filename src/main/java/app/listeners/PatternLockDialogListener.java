/*
 * Dialog button handler that opens security settings from the pattern-lock screen, whichever
 * button was pressed, since it ignores which.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.PatternLock;

public class PatternLockDialogListener implements DialogInterface.OnClickListener {

    public final PatternLock lock;

    public PatternLockDialogListener(final PatternLock l) { lock = l; }

    public void onClick(DialogInterface dialog, int which) {
        lock.openSecuritySettings();
    }
}

/*
 * Dialog button handler that does nothing; the pattern-lock screen given to the constructor is not
 * kept.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.PatternLock;

public class PatternLockNoopListener implements DialogInterface.OnClickListener {
    @SuppressWarnings("unused")
    public PatternLockNoopListener(final PatternLock l) {}

    public void onClick(DialogInterface dialog, int which) {}
}

/*
 * Click handler that flips the biometric setting and then redraws the toggle, so the toggle shows
 * the value just written.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.PatternLock;

public class PatternLockToggleListener implements View.OnClickListener {

    public final PatternLock lock;

    public PatternLockToggleListener(final PatternLock l) { lock = l; }

    public void onClick(View v) {
        lock.setBiometricEnabled(!lock.isBiometricEnabled());
        lock.updateBiometricToggle();
    }
}

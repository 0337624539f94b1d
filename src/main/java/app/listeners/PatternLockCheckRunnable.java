/*
 * Starts biometric authentication on the pattern-lock screen when run, so the prompt can be posted
 * to a handler.
 */
package app.listeners;

import com.brimerix.sybeTia.scene.PatternLock;

public class PatternLockCheckRunnable implements Runnable {
    public final PatternLock lock;

    public PatternLockCheckRunnable(final PatternLock l) { lock = l; }

    public void run() {
        lock.authenticateBiometric();
    }
}

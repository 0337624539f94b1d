/*
 * Clears the drawn pattern and then refreshes the input hint on the pattern-lock screen, in that
 * order, when run.
 */
package app.listeners;

import com.brimerix.sybeTia.scene.PatternLock;

public class PatternLockRefreshTask implements Runnable {
    public final PatternLock lock;

    public PatternLockRefreshTask(final PatternLock l) { lock = l; }

    public void run() {
        lock.patternLockView.clearPattern();
        lock.updateInputHint();
    }
}

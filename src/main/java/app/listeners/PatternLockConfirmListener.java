/*
 * Confirms pattern removal. The stored pattern is deleted and the biometric, PIN and pattern 2FA
 * usage entries in CardStore are cleared; only then is the pattern lock screen finished.
 */
package app.listeners;

import android.content.DialogInterface;

import app.card.CardStore;

import com.brimerix.sybeTia.scene.PatternLock;

// PatternLock 확인 다이얼로그 리스너
public class PatternLockConfirmListener implements DialogInterface.OnClickListener {
    public final PatternLock lock;

    public PatternLockConfirmListener(PatternLock lock) {
        this.lock = lock;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PatternLock.deletePattern(lock);
        CardStore cardStore = CardStore.getInstance();
        cardStore.clearUsage2faBiometric();
        cardStore.clearUsage2faPin();
        cardStore.clearUsage2faPattern();
        lock.finish();
    }
}

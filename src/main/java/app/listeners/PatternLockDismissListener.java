/*
 * Calls finish on the pattern lock screen for any dialog button, leaving stored patterns and 2FA
 * settings as they are.
 */
package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.PatternLock;

// 다이얼로그 버튼 클릭 시 PatternLock 종료
public class PatternLockDismissListener implements DialogInterface.OnClickListener {
    public final PatternLock lock;

    public PatternLockDismissListener(PatternLock lock) {
        this.lock = lock;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        lock.finish();
    }
}

/*
 * Flips the biometric setting of the PIN lock screen on each click through onBiometricToggled: off
 * turns it on, and on turns it off.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.PinCodeLock;

// PinCodeLock 생체 인증 토글 클릭 처리
public class PinCodeToggleClickListener implements View.OnClickListener {
    public final PinCodeLock lock;

    public PinCodeToggleClickListener(PinCodeLock lock) {
        this.lock = lock;
    }

    @Override
    public void onClick(View v) {
        if (!PinCodeLock.isBiometricOn(lock)) {
            lock.onBiometricToggled(true);
        } else {
            lock.onBiometricToggled(false);
        }
    }
}

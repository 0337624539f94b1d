package app.listeners;

import com.brimerix.sybeTia.scene.PinCodeLock;

// PinCodeLock 생체 인증 실행 Runnable
public class PinCodeLockRunnable implements Runnable {
    public final PinCodeLock lock;

    public PinCodeLockRunnable(PinCodeLock lock) {
        this.lock = lock;
    }

    /**
     * Wraps requestBiometricAuth so it can be posted or scheduled as a Runnable.
     */
    @Override
    public void run() {
        PinCodeLock.requestBiometricAuth(lock);
    }
}

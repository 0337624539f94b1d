package app.listeners;

import com.brimerix.sybeTia.scene.PinCodeLock;

public class PinCodeResetTask implements Runnable {
    public final PinCodeLock lock;

    public PinCodeResetTask(PinCodeLock pinCodeLock) {
        this.lock = pinCodeLock;
    }

    /**
     * Dots turn gray, the input is cleared and the first PIN is blanked before the stage goes back,
     * so the entry starts again from an empty first PIN.
     */
    public void run() {
        PinCodeLock.applyDotColor(this.lock, "GRAY");
        this.lock.clearPinInput();
        this.lock.firstPin = "";
        PinCodeLock.resetStage(this.lock);
    }
}

/*
 * Submits the entered PIN when the keyboard's Done action fires.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.brimerix.sybeTia.scene.PinCodeLock;

// PinCodeLock 입력창 Done 키 리스너
public class PinCodeDoneActionListener implements TextView.OnEditorActionListener {
    public final PinCodeLock lock;

    public PinCodeDoneActionListener(PinCodeLock lock) {
        this.lock = lock;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Masking with 255 keeps the IME action bits, and 6 is EditorInfo.IME_ACTION_DONE;
        // returning false lets the TextView's default handling still run.
        if ((actionId & 255) == 6) {
            PinCodeLock.onPinEntered(lock);
        }
        return false;
    }
}

package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.util.LogUtil;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeBackspaceListenerThree implements View.OnKeyListener {
    public final Passcode passcode;

    public PasscodeBackspaceListenerThree(Passcode passcode) {
        this.passcode = passcode;
    }

    /**
     * Backspace on an empty sixth digit moves focus to the fifth.
     * Returning false lets the field still handle the key.
     */
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_DEL && LogUtil.isEmpty(this.passcode.editText6)) {
            this.passcode.editText5.requestFocus();
        }
        return false;
    }
}

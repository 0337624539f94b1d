package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.util.LogUtil;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeBackspaceListener implements View.OnKeyListener {
    public final Passcode passcode;

    public PasscodeBackspaceListener(Passcode passcode) {
        this.passcode = passcode;
    }

    /**
     * Backspace on an empty fourth digit moves focus to the third.
     * Returning false lets the field still handle the key.
     */
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_DEL && LogUtil.isEmpty(this.passcode.editText4)) {
            this.passcode.editText3.requestFocus();
        }
        return false;
    }
}

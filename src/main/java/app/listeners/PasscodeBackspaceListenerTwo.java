package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.util.LogUtil;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeBackspaceListenerTwo implements View.OnKeyListener {
    public final Passcode passcode;

    public PasscodeBackspaceListenerTwo(Passcode passcode) {
        this.passcode = passcode;
    }

    /**
     * Backspace on an empty fifth digit moves focus to the fourth.
     * Returning false lets the field still handle the key.
     */
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_DEL && LogUtil.isEmpty(this.passcode.editText5)) {
            this.passcode.editText4.requestFocus();
        }
        return false;
    }
}

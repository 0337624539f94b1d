package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.util.LogUtil;

import com.brimerix.sybeTia.scene.Passcode;

// Passcode editText2 의 Del 키 리스너
public class PasscodeDeleteKeyListener implements View.OnKeyListener {
    public final Passcode passcode;

    public PasscodeDeleteKeyListener(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete on an empty second digit moves focus to the first; false lets
        // the key pass on.
        if (keyCode == KeyEvent.KEYCODE_DEL && LogUtil.isEmpty(passcode.editText2)) {
            passcode.editText1.requestFocus();
        }
        return false;
    }
}

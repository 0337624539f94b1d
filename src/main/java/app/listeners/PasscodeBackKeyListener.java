package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.util.LogUtil;

import com.brimerix.sybeTia.scene.Passcode;

// Passcode editText3 의 Del 키 리스너
public class PasscodeBackKeyListener implements View.OnKeyListener {
    public final Passcode passcode;

    public PasscodeBackKeyListener(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete on an empty third digit moves focus to the second; false lets
        // the key pass on.
        if (keyCode == KeyEvent.KEYCODE_DEL && LogUtil.isEmpty(passcode.editText3)) {
            passcode.editText2.requestFocus();
        }
        return false;
    }
}

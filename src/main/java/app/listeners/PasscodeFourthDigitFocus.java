package app.listeners;

import android.view.View;

import app.util.LogUtil;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeFourthDigitFocus implements View.OnFocusChangeListener {

    public final Passcode passcode;

    public PasscodeFourthDigitFocus(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Highlighting and the keyboard are allowed only while repeatCount is below 5.
        if (hasFocus && passcode.repeatCount < 5) {
            Passcode.highlightBox(passcode, passcode.editText6);
            passcode.showKeyboard(v);
        } else {
            Passcode.resetBox(passcode, passcode.editText6);
            // When focus leaves, the soft keyboard is hidden once editText6 holds a digit. While
            // it is empty, the keyboard stays.
            if (!LogUtil.isEmpty(passcode.editText6)) {
                passcode.hideSoftInput(v);
            }
        }
    }
}

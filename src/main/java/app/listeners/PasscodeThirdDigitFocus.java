package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeThirdDigitFocus implements View.OnFocusChangeListener {

    public final Passcode passcode;

    public PasscodeThirdDigitFocus(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Highlighting and the keyboard are allowed only while repeatCount is below 5. Otherwise
        // editText5 is reset.
        if (hasFocus && passcode.repeatCount < 5) {
            Passcode.highlightBox(passcode, passcode.editText5);
            passcode.showKeyboard(v);
        } else {
            Passcode.resetBox(passcode, passcode.editText5);
        }
    }
}

package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeFirstDigitFocus implements View.OnFocusChangeListener {

    public final Passcode passcode;

    public PasscodeFirstDigitFocus(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The box is highlighted and the keyboard shown only while repeatCount is below 5. From 5
        // on, focus just resets editText3.
        if (hasFocus && passcode.repeatCount < 5) {
            Passcode.highlightBox(passcode, passcode.editText3);
            passcode.showKeyboard(v);
        } else {
            Passcode.resetBox(passcode, passcode.editText3);
        }
    }
}

package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.Passcode;

public class PasscodeSecondDigitFocus implements View.OnFocusChangeListener {

    public final Passcode passcode;

    public PasscodeSecondDigitFocus(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // As with the other boxes, highlighting and the keyboard are allowed only while
        // repeatCount is below 5. Otherwise editText4 is reset.
        if (hasFocus && passcode.repeatCount < 5) {
            Passcode.highlightBox(passcode, passcode.editText4);
            passcode.showKeyboard(v);
        } else {
            Passcode.resetBox(passcode, passcode.editText4);
        }
    }
}

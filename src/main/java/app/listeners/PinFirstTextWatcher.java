package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Moves on to the second box once a digit is typed into the first, and shows the send colours on
 * the button while all six boxes hold a digit.
 */
public class PinFirstTextWatcher implements TextWatcher {
    public final Passcode passcode;

    public PinFirstTextWatcher(Passcode passcode) {
        this.passcode = passcode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            passcode.editText2.requestFocus();
        }
        passcode.setButtonState(Passcode.allDigitsEntered(passcode) ? 1 : 0);
    }
}

package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Shows the send colours on the button while all six boxes hold a digit, once the sixth changes.
 */
public class PinSixthTextWatcher implements TextWatcher {
    public final Passcode passcode;

    public PinSixthTextWatcher(Passcode passcode) {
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
        passcode.setButtonState(Passcode.allDigitsEntered(passcode) ? 1 : 0);
    }
}

package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Shows the send colours on the button while all six boxes hold a digit, once the sixth changes.
 * The watchers of the first five boxes extend it and move on to the next box once a digit is typed.
 */
public class PinSixthTextWatcher implements TextWatcher {
    public final Passcode passcode;
    private final EditText nextBox;

    public PinSixthTextWatcher(Passcode passcode) {
        this(passcode, null);
    }

    protected PinSixthTextWatcher(Passcode passcode, EditText nextBox) {
        this.passcode = passcode;
        this.nextBox = nextBox;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (nextBox != null && s.length() > 0) {
            nextBox.requestFocus();
        }
        passcode.setButtonState(Passcode.allDigitsEntered(passcode) ? 1 : 0);
    }
}

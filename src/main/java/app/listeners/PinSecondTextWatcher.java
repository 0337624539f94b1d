package app.listeners;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Moves on to the third box once a digit is typed into the second, and shows the send colours on
 * the button while all six boxes hold a digit.
 */
public class PinSecondTextWatcher extends PinSixthTextWatcher {
    public PinSecondTextWatcher(Passcode passcode) {
        super(passcode, passcode.editText3);
    }
}

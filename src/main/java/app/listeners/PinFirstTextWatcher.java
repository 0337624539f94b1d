package app.listeners;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Moves on to the second box once a digit is typed into the first, and shows the send colours on
 * the button while all six boxes hold a digit.
 */
public class PinFirstTextWatcher extends PinSixthTextWatcher {
    public PinFirstTextWatcher(Passcode passcode) {
        super(passcode, passcode.editText2);
    }
}

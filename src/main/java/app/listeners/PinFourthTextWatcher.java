package app.listeners;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Moves on to the fifth box once a digit is typed into the fourth, and shows the send colours on
 * the button while all six boxes hold a digit.
 */
public class PinFourthTextWatcher extends PinSixthTextWatcher {
    public PinFourthTextWatcher(Passcode passcode) {
        super(passcode, passcode.editText5);
    }
}

package app.listeners;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Moves on to the sixth box once a digit is typed into the fifth, and shows the send colours on
 * the button while all six boxes hold a digit.
 */
public class PinFifthTextWatcher extends PinSixthTextWatcher {
    public PinFifthTextWatcher(Passcode passcode) {
        super(passcode, passcode.editText6);
    }
}

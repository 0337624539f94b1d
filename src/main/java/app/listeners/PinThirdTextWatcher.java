package app.listeners;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Moves on to the fourth box once a digit is typed into the third, and shows the send colours on
 * the button while all six boxes hold a digit.
 */
public class PinThirdTextWatcher extends PinSixthTextWatcher {
    public PinThirdTextWatcher(Passcode passcode) {
        super(passcode, passcode.editText4);
    }
}

package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Focus handler for the confirm PIN box, editText2.
 */
public class PasscodeConfirmFocusListener implements View.OnFocusChangeListener {
	public final Passcode passcode;

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// highlight only while fewer than 5 attempts have been made
		if (hasFocus & this.passcode.repeatCount < 5) {
			Passcode.highlightBox(this.passcode, this.passcode.editText2);
			this.passcode.showKeyboard(view);
		} else {
			// Reached on focus loss or once 5 attempts are used; the box is reset and no keyboard
			// is shown.
			Passcode.resetBox(this.passcode, this.passcode.editText2);
		}
	}

	public PasscodeConfirmFocusListener(Passcode passcode) {
		this.passcode = passcode;
	}
}

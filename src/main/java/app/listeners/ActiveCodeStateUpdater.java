/*
 * Turns the status code of an ActiveCode screen into the look of its submit button: its label,
 * text colour and background, each read from resources under the screen's theme. The status is
 * read when run() executes, not when the updater is built, so the button shows whatever status is
 * set at that moment. After restyling, success hands control to navigateAfterDelay, and the fail,
 * incorrect, exceeded and expired cases call showTimeoutStatus.
 */
package app.listeners;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.ActiveCode;

public class ActiveCodeStateUpdater implements Runnable {
	public final ActiveCode activeCode;

	public ActiveCodeStateUpdater(ActiveCode activeCode) {
		this.activeCode = activeCode;
	}

	/**
	 * Any status outside 0 to 6 matches no case, so run() then leaves the button unchanged.
	 */
	@Override
	public void run() {
		// status: 0 default, 1 pending, 2 success, 3 fail, 4 exceeded, 5 expired, 6 incorrect
		switch (this.activeCode.status) {
			// Default is the only case that uses the default text colour and the default button
			// background, and it makes no follow-up call.
			case 0:
				this.activeCode.submitButton.setText(activeCode.getResources().getText(R.string.active_code_button_text));
				this.activeCode.submitButton.setTextColor(activeCode.getResources().getColor(R.color.colorPassCodeDefaultText, activeCode.theme));
				this.activeCode.submitButton.setBackgroundColor(activeCode.getResources().getColor(R.color.colorPassCodeDefaultButtonBackground, activeCode.theme));
				return;
			// Pending keeps the default label but switches to white text on the sign-in pressed
			// background, with no follow-up call.
			case 1:
				this.activeCode.submitButton.setText(activeCode.getResources().getText(R.string.active_code_button_text));
				this.activeCode.submitButton.setTextColor(activeCode.getResources().getColor(R.color.colorPassCodeWhiteButtonText, activeCode.theme));
				this.activeCode.submitButton.setBackgroundColor(activeCode.getResources().getColor(R.color.colorButtonPressSignin, activeCode.theme));
				return;
			// Fail and incorrect (case 6) share the fail background, and both call
			// showTimeoutStatus after the button is restyled.
			case 3:
				this.activeCode.submitButton.setText(activeCode.getResources().getText(R.string.active_code_button_fail_text));
				this.activeCode.submitButton.setTextColor(activeCode.getResources().getColor(R.color.colorPassCodeWhiteButtonText, activeCode.theme));
				this.activeCode.submitButton.setBackgroundColor(activeCode.getResources().getColor(R.color.colorPassCodeFailButtonBackground, activeCode.theme));
				this.activeCode.showTimeoutStatus();
				return;
			// Success is the only case that calls navigateAfterDelay, and the button is restyled
			// before that call.
			case 2:
				this.activeCode.submitButton.setText(activeCode.getResources().getText(R.string.active_code_button_success_text));
				this.activeCode.submitButton.setTextColor(activeCode.getResources().getColor(R.color.colorPassCodeWhiteButtonText, activeCode.theme));
				this.activeCode.submitButton.setBackgroundColor(activeCode.getResources().getColor(R.color.colorButtonPressSignin, activeCode.theme));
				this.activeCode.navigateAfterDelay();
				return;
			case 6:
				this.activeCode.submitButton.setText(activeCode.getResources().getText(R.string.active_code_button_incorrect_text));
				this.activeCode.submitButton.setTextColor(activeCode.getResources().getColor(R.color.colorPassCodeWhiteButtonText, activeCode.theme));
				this.activeCode.submitButton.setBackgroundColor(activeCode.getResources().getColor(R.color.colorPassCodeFailButtonBackground, activeCode.theme));
				this.activeCode.showTimeoutStatus();
				return;
			// Exceeded and expired use the sign-in pressed background rather than the fail one,
			// yet still call showTimeoutStatus.
			case 4:
				this.activeCode.submitButton.setText(activeCode.getResources().getText(R.string.active_code_button_exceed_text));
				this.activeCode.submitButton.setTextColor(activeCode.getResources().getColor(R.color.colorPassCodeWhiteButtonText, activeCode.theme));
				this.activeCode.submitButton.setBackgroundColor(activeCode.getResources().getColor(R.color.colorButtonPressSignin, activeCode.theme));
				this.activeCode.showTimeoutStatus();
				return;
			case 5:
				this.activeCode.submitButton.setText(activeCode.getResources().getText(R.string.active_code_button_expire_text));
				this.activeCode.submitButton.setTextColor(activeCode.getResources().getColor(R.color.colorPassCodeWhiteButtonText, activeCode.theme));
				this.activeCode.submitButton.setBackgroundColor(activeCode.getResources().getColor(R.color.colorButtonPressSignin, activeCode.theme));
				this.activeCode.showTimeoutStatus();
				return;
		}
	}
}

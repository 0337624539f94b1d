/*
 * On a click, calls onPatternDeleted for a TwoFactorAuthentications screen, then refreshes its
 * radio buttons and menu visibility, so both refreshes run on the state the deletion left.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorDisableListener implements View.OnClickListener {
	public final TwoFactorAuthentications authentications;

	@Override
	public void onClick(View v) {
		TwoFactorAuthentications.onPatternDeleted(this.authentications);
		this.authentications.updateRadioButtons();
		this.authentications.updateMenuVisibility();
	}

	public TwoFactorDisableListener(TwoFactorAuthentications createFingerPrint) {
		this.authentications = createFingerPrint;
	}
}

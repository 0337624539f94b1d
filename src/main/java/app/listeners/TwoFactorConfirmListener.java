/*
 * On a click, records on the two-factor screen that no method is used, then redraws its radio
 * buttons and menu so they show the new state.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorConfirmListener implements View.OnClickListener {

  private final TwoFactorAuthentications authentications;

  public TwoFactorConfirmListener(TwoFactorAuthentications authentications) {
    this.authentications = authentications;
  }

  @Override
  public void onClick(View v) {
    TwoFactorAuthentications.onNoUsageSelected(authentications);
    authentications.updateRadioButtons();
    authentications.updateMenuVisibility();
  }
}

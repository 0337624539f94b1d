package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

/**
 * Passes "DELETE" to the two-factor screen when the dialog button is clicked.
 */
public class TwoFactorDeleteListener2 implements android.content.DialogInterface.OnClickListener {

  private final TwoFactorAuthentications authentications;

  public TwoFactorDeleteListener2(TwoFactorAuthentications authentications) {
    this.authentications = authentications;
  }

  /**
   * Hands the bound screen and the fixed "DELETE" action to the static handler. The dialog and the
   * button index are not used.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    TwoFactorAuthentications.openPatternLock(authentications, "DELETE");
  }
}

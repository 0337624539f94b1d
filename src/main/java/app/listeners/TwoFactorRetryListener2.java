package app.listeners;

import android.content.DialogInterface;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

/**
 * Clicks the pattern option of the two-factor screen when the dialog button is clicked.
 */
public class TwoFactorRetryListener2 implements android.content.DialogInterface.OnClickListener {

  private final TwoFactorAuthentications authentications;

  public TwoFactorRetryListener2(TwoFactorAuthentications authentications) {
    this.authentications = authentications;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // callOnClick runs the radio's click listener directly, so a retry follows the same path as a
    // tap on the pattern option.
    authentications.patternRadio.callOnClick();
  }
}

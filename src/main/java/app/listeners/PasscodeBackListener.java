/*
 * Makes a click on the back button act like the device's back key by calling the passcode screen's
 * onBackPressed.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.Passcode;

/**
 * Listens for back button click events.
 */
public class PasscodeBackListener implements View.OnClickListener {

  private final Passcode passcode;

  public PasscodeBackListener(Passcode passcode) {
    this.passcode = passcode;
  }

  @Override
  public void onClick(View v) {
    passcode.onBackPressed();
  }
}

/*
 * Shows a registration-success message on the scanning scene, followed by a blank line and the
 * device's display name. Its button restarts the scanner's loading popup, if hidden, on the UI
 * thread.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import app.card.packet2.Device;
import app.dialog.DialogHelper;
import app.dialog.LoadingPopup;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.DeviceListScanning;

public class RegisterSuccessRunnable implements Runnable {

  /**
   * Scanning scene the message is shown on
   */
  private final DeviceListScanning scanning;
  /**
   * The device whose name is shown in the message
   */
  private final Device entry;

  public RegisterSuccessRunnable(DeviceListScanning scanning, Device entry) {
    this.scanning = scanning;
    this.entry = entry;
  }

  @Override
  public void run() {
    // activityContext must be an Activity, because the click handler casts it to post the restart
    // to the UI thread.
    DialogHelper.getInstance().showMessage(this.scanning, this.scanning.getResources().getString(R.string.popup_register_success_message) + "\n\n " + entry.displayName, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ((Activity) RegisterSuccessRunnable.this.scanning.activityContext).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LoadingPopup scanner = RegisterSuccessRunnable.this.scanning.scanner;
            // Only a hidden scanner is restarted, so a loading popup already showing is not
            // started twice.
            if (scanner.hidden) {
              scanner.startLoading();
            }
          }
        });
      }
    });
  }
}

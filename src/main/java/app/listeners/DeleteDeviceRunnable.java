/*
 * Asks the server, through the library's REST API, to delete one device of the current site. When
 * the server answers, it shows a message ending with the device's display name on the scanning
 * scene. Dismissing the message restarts the scanner's loading popup if that popup is hidden.
 */
package app.listeners;

import android.content.DialogInterface;

import app.card.packet2.Device;
import app.dialog.DialogHelper;
import app.dialog.LoadingPopup;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.DeviceListScanning;

public class DeleteDeviceRunnable implements Runnable {

  /**
   * Scanning scene the message is shown on
   */
  private final DeviceListScanning scanning;
  /**
   * The device to remove
   */
  private final Device entry;

  public DeleteDeviceRunnable(DeviceListScanning scanning, Device entry) {
    this.scanning = scanning;
    this.entry = entry;
  }

  @Override
  public void run() {
    SupremaAc.getInstance().getRestApi().deleteDeviceToServer(SupremaAc.getInstance().getAuthWorker().siteId, this.entry.deviceId, new RestApiRequest.RestApiStatusListener() {
      @Override
      public void onProcess(final int returnCode, String JSONData) {
        // The text is the register-error string, a newline and the device's display name, shown on
        // the scanning scene as an activity.
        DialogHelper.getInstance().showMessage(DeleteDeviceRunnable.this.scanning, DeleteDeviceRunnable.this.scanning.activityContext.getResources().getString(R.string.popup_register_error_message) + "\n " + entry.displayName, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            LoadingPopup scanner = DeleteDeviceRunnable.this.scanning.scanner;
            // Only a hidden scanner is restarted, so a loading popup that is already showing is
            // not started a second time.
            if (scanner.hidden) {
              scanner.startLoading();
            }
          }
        });
      }
    });
  }
}

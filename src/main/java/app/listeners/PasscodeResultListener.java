package app.listeners;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.scene.Passcode;

/**
 * Passes the result of a server request on to the passcode screen.
 */
public class PasscodeResultListener implements RestApiRequest.RestApiStatusListener {

  private final Passcode passcode;

  public PasscodeResultListener(Passcode passcode) {
    this.passcode = passcode;
  }

  @Override
  public void onProcess(final int returnCode, String JSONData) {
    // Only return code 0 counts as correct. The result is always reported first, and the site list
    // is fetched only on success.
    final boolean isCorrect = (returnCode == 0);
    passcode.handleResult(isCorrect);
    if (isCorrect) {
      passcode.loadSiteList();
    }
  }
}

/*
 * Scene base that sends the user back to the sign-in screen when there is no session token.
 * onResume checks the key manager's session each time the scene resumes. logout clears the devices
 * and the secondary session's token before navigating. Both set the library's BLE mode to 2.
 */
package app.listeners;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.card.packet2.Session;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.AcScene;
import com.brimerix.sybeTia.scene.Signin;

public class SigninRedirectScene extends AcScene implements CardCallback {

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Without a key manager no check is made and the scene stays.
    if (SupremaAc.getInstance().getKeyManager() != null) {
      Session authToken = SupremaAc.getInstance().getKeyManager().session;
      // A missing session and a session without a token both count as signed out.
      boolean doLogout = (authToken == null || authToken.authToken == null);
      if (doLogout) {
        navigateToSignin();
      }
    }
    SupremaAc.getInstance().setBleMode(2);
  }

  public void logout() {
    SupremaAc.getInstance().getAuthWorker().devices.clear();
    // Ends the administrator's session: without its token it counts as empty.
    SupremaAc.getInstance().getKeyManager().getSecondary().authToken = null;
    SupremaAc.getInstance().setBleMode(2);
    navigateToSignin();
  }

  public final void navigateToSignin() {
    Intent intent = new Intent(this, Signin.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    // CLEAR_TOP removes activities above an existing sign-in activity in the task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    // The fade transition is set right after startActivity, as overridePendingTransition requires.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }
}

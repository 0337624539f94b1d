/*
 * Toggles the first agreement and then refreshes the confirm state.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.UserAsign;

public class UserAsignFirstToggleListener implements View.OnClickListener {
    public final UserAsign asign;

    public UserAsignFirstToggleListener(final UserAsign a) { asign = a; }

    @Override
    public void onClick(View view) {
        // The image is picked from the old flag, before it flips: off becomes the on image and on
        // becomes off.
        asign.agreeCheck1.setImageResource(
                asign.agreed1
                        ? R.drawable.ic_agree_check_off
                        : R.drawable.ic_agree_check_on
        );
        asign.agreed1 = !asign.agreed1;
        // Runs after the flip so the confirm state sees the new value.
        UserAsign.updateConfirmEnabled(asign);
    }
}

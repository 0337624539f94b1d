/*
 * Toggles the third agreement and then refreshes the confirm state.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.UserAsign;

public class UserAsignThirdToggleListener implements View.OnClickListener {
    public final UserAsign asign;

    public UserAsignThirdToggleListener(final UserAsign a) { asign = a; }

    @Override
    public void onClick(View view) {
        // Chosen before the flip: a true flag gets the off image, a false one the on image.
        asign.agreeCheck3.setImageResource(
                asign.agreed3
                        ? R.drawable.ic_agree_check_off
                        : R.drawable.ic_agree_check_on
        );
        asign.agreed3 = !asign.agreed3;
        // Called after the flip so the confirm state uses the updated flag.
        UserAsign.updateConfirmEnabled(asign);
    }
}

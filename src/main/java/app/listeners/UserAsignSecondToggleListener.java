/*
 * Toggles the second agreement and then refreshes the confirm state.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.UserAsign;

public class UserAsignSecondToggleListener implements View.OnClickListener {
    public final UserAsign asign;

    public UserAsignSecondToggleListener(final UserAsign a) { asign = a; }

    @Override
    public void onClick(View view) {
        // The old flag chooses the image, so the picture shows the value the flag is about to
        // take.
        asign.agreeCheck2.setImageResource(
                asign.agreed2
                        ? R.drawable.ic_agree_check_off
                        : R.drawable.ic_agree_check_on
        );
        asign.agreed2 = !asign.agreed2;
        // Must follow the flip, or the confirm state would reflect the previous choice.
        UserAsign.updateConfirmEnabled(asign);
    }
}

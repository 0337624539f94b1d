package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.UserAsign;

public class UserAsignSecondToggleListener implements View.OnClickListener {
    public final UserAsign asign;

    public UserAsignSecondToggleListener(final UserAsign a) { asign = a; }

    @Override
    public void onClick(View view) {
        asign.agreeCheck2.setImageResource(
                asign.agreed2
                        ? 2131230817
                        : 2131230818
        );
        asign.agreed2 = !asign.agreed2;
        UserAsign.updateConfirmEnabled(asign);
    }
}

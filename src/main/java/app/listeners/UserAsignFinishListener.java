/*
 * Finishes the agreement screen only when all three agreement flags are true, first switching on
 * auto-open in the access library singleton; otherwise the click does nothing.
 */
package app.listeners;

import android.view.View;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.UserAsign;

public class UserAsignFinishListener implements View.OnClickListener {
    public final UserAsign asign;

    public UserAsignFinishListener(final UserAsign a) { asign = a; }

    @Override
    public void onClick(View view) {
        if (asign.agreed2 && asign.agreed1 && asign.agreed3) {
            SupremaAc.getInstance().setAutoOpen(true);
            asign.finish();
        }
    }
}

package app.listeners;

import android.widget.CompoundButton;

import com.brimerix.sybeTia.scene.TwoFactorAuthentications;

public class TwoFactorCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final TwoFactorAuthentications authentications;

    public TwoFactorCheckedListener(TwoFactorAuthentications authentications) {
        this.authentications = authentications;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle, on or off, is passed on. onBiometricCheckedChanged decides what isChecked means.
        TwoFactorAuthentications.onBiometricCheckedChanged(authentications, isChecked);
    }
}

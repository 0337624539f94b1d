/*
 * Runnable that undoes DeviceSettingsSpinStart: it cancels nameApplyAnimator, hides the loader,
 * resets the image rotation to 0 and re-enables the apply button at full opacity.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.DeviceSettings;

public class DeviceSettingsSpinStop implements Runnable {

    public final DeviceSettings settings;

    public DeviceSettingsSpinStop(DeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.nameApplyAnimator.cancel();
        settings.nameApplyLoader.setVisibility(View.INVISIBLE);
        settings.nameApplyLoaderImage.setRotation(0);
        settings.nameApplyButton.setEnabled(true);
        settings.nameApplyButton.setAlpha(1f);
    }
}

/*
 * Runnable that starts the name apply loader on DeviceSettings. It shows the loader, dims and
 * disables the apply button, and spins the loader image ten turns over ten seconds. When the spin
 * ends, it posts DeviceSettingsSpinStop to the UI thread, unless the loader views have been
 * cleared.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.DeviceSettings;

public class DeviceSettingsSpinStart implements Runnable {

    public final DeviceSettings settings;

    public DeviceSettingsSpinStart(DeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.nameApplyLoader.setVisibility(View.VISIBLE);
        settings.nameApplyButton.setAlpha(0.2f);
        settings.nameApplyButton.setEnabled(false);
        settings.nameApplyAnimator =
                settings
                        .nameApplyLoaderImage
                        .animate()
                        .setDuration((long) (10000))
                        .rotation(360 * 10)
                        .withEndAction(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The stop step uses both views, so it is skipped when
                                        // either one is null.
                                        if (settings.nameApplyLoader == null
                                                || settings.nameApplyLoaderImage == null) {
                                            return;
                                        }
                                        settings.runOnUiThread(new DeviceSettingsSpinStop(settings));
                                    }
                                });
        settings.nameApplyAnimator.start();
    }
}

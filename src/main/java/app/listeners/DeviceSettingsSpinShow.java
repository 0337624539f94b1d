/*
 * Runnable that starts the card-ID apply loader on DeviceSettings. The loader appears, and the
 * apply button is dimmed to 20% opacity and disabled. The loader image then spins for ten seconds.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.DeviceSettings;

public class DeviceSettingsSpinShow implements Runnable {

    public final DeviceSettings settings;

    public DeviceSettingsSpinShow(DeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        settings.cardIdApplyLoader.setVisibility(View.VISIBLE);
        settings.cardIdApplyButton.setAlpha(0.2f);
        settings.cardIdApplyButton.setEnabled(false);
        // Ten turns at one per second. hideCardIdLoaderOn runs when the animation ends.
        settings.cardIdApplyAnimator =
                settings
                        .cardIdApplyLoaderImage
                        .animate()
                        .setDuration((long) (10000))
                        .rotation(360 * 10)
                        .withEndAction(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceSettings.hideCardIdLoaderOn(settings);
                                    }
                                });
        // The animator is stored in cardIdApplyAnimator before start(), so the field holds the
        // animator for this run.
        settings.cardIdApplyAnimator.start();
    }
}

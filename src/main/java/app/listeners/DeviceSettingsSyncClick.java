package app.listeners;

import android.view.View;

import app.common.ResultStatus;

import com.brimerix.sybeTia.scene.DeviceSettings;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

/**
 * Starts the card ID apply: shows the spinner, runs applyCardIdOutputMethod, and sends its result
 * to showCardIdResult or its error to onCardIdUpdateError.
 */
public class DeviceSettingsSyncClick implements View.OnClickListener {

    public final DeviceSettings settings;

    public DeviceSettingsSyncClick(DeviceSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // The spinner only starts when both loader views exist. The request runs either way.
        if (settings.cardIdApplyLoader != null && settings.cardIdApplyLoaderImage != null) {
            settings.runOnUiThread(new DeviceSettingsSpinShow(settings));
        }
        // Creates a single from the card ID source and subscribes the result and error handlers to it.
        // The observer gets the emitter before the source runs, so it is ready for a result
        // emitted synchronously. An exception thrown by the source goes to onError through the
        // emitter instead of escaping onClick.
        SingleOnSubscribe<ResultStatus> source = singleEmitter -> settings.applyCardIdOutputMethod(singleEmitter);
        Single.create(source).subscribe(result -> settings.showCardIdResult(result), error -> settings.onCardIdUpdateError(error));
    }
}

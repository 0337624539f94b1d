package app.listeners;

import android.view.View;

import io.reactivex.exceptions.Exceptions;
import app.common.ResultStatus;

import com.brimerix.sybeTia.scene.DeviceSettings;

import d.c.c_2;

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
        c_2 source = singleEmitter -> settings.applyCardIdOutputMethod(singleEmitter);
        d.c.g.b.a_2.a(source, "source is null");
        d.c.f.a_2 onSuccess = (d.c.f.a_2<ResultStatus>) result -> settings.showCardIdResult(result);
        d.c.f.a_2 onError = (d.c.f.a_2<Throwable>) error -> settings.onCardIdUpdateError(error);
        d.c.g.b.a_2.a(onSuccess, "onSuccess is null");
        d.c.g.b.a_2.a(onError, "onError is null");
        d.c.g.c.a_2 observer = new d.c.g.c.a_2<>(onSuccess, onError);
        d.c.g.b.a_2.a(observer, "subscriber is null");
        d.c.g.b.a_2.a(observer, "subscriber returned by the RxJavaPlugins hook is null");
        try {
            d.c.g.d.a.a_2 emitter = new d.c.g.d.a.a_2<>(observer);
            // The observer gets the emitter before the source runs, so it is ready for a result
            // emitted synchronously.
            observer.a(emitter);
            try {
                source.a(emitter);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // An exception thrown by the source goes to onError through the emitter instead of
                // escaping onClick.
                emitter.a(e);
            }
            return;
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
    }
}

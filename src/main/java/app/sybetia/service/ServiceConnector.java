package app.sybetia.service;

import android.content.Intent;

import com.belrevo.android.libsupremaac.SupremaAcService;

/**
 * Connection between SupremaAcService and the app (NotificationController.commListener).
 */
public interface ServiceConnector {

    /**
     * The service listener set through SupremaAc.setServiceListener; SupremaAcService tells it when
     * it is bound, when a command (the notification's action) arrives and when it is destroyed.
     */
    interface Callback extends SupremaAcService.ServiceCallback {
        void onServiceBound();

        void onServiceCommand(Intent intent, int flags, int startId);

        void onServiceDestroyed();
    }
}

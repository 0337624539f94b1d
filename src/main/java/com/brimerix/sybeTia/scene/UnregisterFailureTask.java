package com.brimerix.sybeTia.scene;

import app.card.packet2.Device;
import app.dialog.DialogHelper;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

    public class UnregisterFailureTask implements Runnable {
        public final UnregisterResultListener callback;
        public final Device device;

        public UnregisterFailureTask(UnregisterResultListener listener, Device device) {
            callback = listener;
            this.device = device;
        }

        @Override
        public void run() {
            // A managed model only gets an error popup. Other models are offered deletion from the
            // server alone. In both cases, the key store's selected device is then reset to null.
            if (callback.activity.isManagedModel(device.model))
                callback.activity.showUnregisterErrorPopup();
            else {
                String message = callback.activity.context.getResources().getString(R.string.popup_delete_only_portal_explain);
                DialogHelper.getInstance().showTwoButtonDialog(callback.activity, message, new DeleteOnlyPortalConfirmListener(this));
            }

            SupremaAc.getInstance().getKeyStore().setSelectedDevice((Device) null);
        }
    }

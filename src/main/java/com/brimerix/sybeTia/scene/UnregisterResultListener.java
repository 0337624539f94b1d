package com.brimerix.sybeTia.scene;

import access.sdk.ble.core.LogConfig;
import access.sdk.ble.core.UnregisterListener;
import access.sdk.ble.core.data.model.DeviceItem;

import com.belrevo.android.libsupremaac.SupremaAc;

    public class UnregisterResultListener implements UnregisterListener {
        public final DeviceGroupList activity;

        public UnregisterResultListener(DeviceGroupList list) {
            activity = list;
        }

        @Override
        public void onUnregisterFailed(DeviceItem device) {
            // Both outcomes first cancel every pending register timeout, so the delayed call
            // scheduled by startRegisterTimeout no longer fires.
            activity.cancelTimer();
            String str = "Unregister Failed " + device;
            boolean debug = LogConfig.enabled;
            activity.runOnUiThread(new UnregisterFailureTask(this, device));
        }

        @Override
        public void onUnregisterSuccess(DeviceItem device) {
            activity.cancelTimer();
            String str = "Unregister Success " + device;
            boolean debug = LogConfig.enabled;
            // The site id comes from the auth worker, which onCreate sets. The server deletion runs only after
            // a successful unregister.
            SupremaAc.getInstance().getRestApi().deleteDeviceToServer(SupremaAc.getInstance().getAuthWorker().siteId, device.deviceId, new DeleteDeviceStatusListener(this));
            SupremaAc.getInstance().setShouldRefresh(false);
        }
    }

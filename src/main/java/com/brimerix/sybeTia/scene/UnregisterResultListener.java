/*
 * Receives the outcome of an unregister for a DeviceGroupList. onDeviceAdded counts as a failure
 * and runs an UnregisterFailureTask on the UI thread. onDeviceRemoved counts as a success: it
 * deletes the device from the server and hands the answer to DeleteDeviceStatusListener. Both
 * first clear the activity's pending timeout.
 */
package com.brimerix.sybeTia.scene;

import app.card.DeviceListener;
import app.card.EnvConfig;
import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;

    public class UnregisterResultListener implements DeviceListener {
        public final DeviceGroupList activity;

        public UnregisterResultListener(DeviceGroupList list) {
            activity = list;
        }

        @Override
        public void onDeviceAdded(Device device) {
            activity.cancelTimer();
            String str = "Unregister Failed " + device;
            boolean debug = EnvConfig.isDev;
            activity.runOnUiThread(new UnregisterFailureTask(this, device));
        }

        @Override
        public void onDeviceRemoved(Device device) {
            activity.cancelTimer();
            String str = "Unregister Success " + device;
            boolean debug = EnvConfig.isDev;
            // The site id comes from the auth worker, which onCreate sets. The server deletion runs only after
            // a successful unregister.
            SupremaAc.getInstance().getRestApi().deleteDeviceToServer(SupremaAc.getInstance().getAuthWorker().siteId, device.deviceId, new DeleteDeviceStatusListener(this));
            // The refresh flag is cleared right after the request is sent, before its answer
            // arrives.
            SupremaAc.getInstance().setShouldRefresh(false);
        }
    }

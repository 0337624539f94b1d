/*
 * Handles the server's answer to a device deletion that UnregisterResultListener starts. Result 0
 * shows a success popup on the listener's DeviceGroupList and reloads its list; any other result
 * shows the server's message.
 */
package com.brimerix.sybeTia.scene;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;

    public class DeleteDeviceStatusListener implements RestApiRequest.RestApiStatusListener {
        public final UnregisterResultListener callback;

        public DeleteDeviceStatusListener(UnregisterResultListener listener) {
            callback = listener;
        }

        @Override
        public void onProcess(int result, String message) {
            if (0 == result) {
                DeviceGroupList list = callback.activity;
                list.showPopupMessage(list.getResources().getString(R.string.popup_unregister_success_message));
                // loadDevices(true) restarts paging at page 0 and clears the scanner's device list
                // before fetching again.
                callback.activity.loadDevices(true);
            } else {
                callback.activity.showPopupMessage(message);
            }
        }
    }

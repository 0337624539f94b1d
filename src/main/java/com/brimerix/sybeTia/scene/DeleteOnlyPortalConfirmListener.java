/*
 * Handles the two-button dialog shown after an unregister fails. Only button index 0 passes the
 * failed task's device to deleteDeviceFromServer; any other index does nothing here.
 */
package com.brimerix.sybeTia.scene;

import android.content.DialogInterface;

    public class DeleteOnlyPortalConfirmListener implements DialogInterface.OnClickListener {
        public final UnregisterFailureTask task;

        public DeleteOnlyPortalConfirmListener(UnregisterFailureTask failureTask) {
            task = failureTask;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                task.callback.activity.deleteDeviceFromServer(task.device);
            }
        }
    }

/*
 * Supplies a loading-popup callback whose onHidden has no effect; the list given to the
 * constructor is not stored.
 */
package app.listeners;

import app.dialog.LoadingPopup;

import com.brimerix.sybeTia.scene.DeviceGroupList;

public class DeviceGroupLoadingHiddenListener implements LoadingPopup.LoadingCallback {
    public DeviceGroupLoadingHiddenListener(DeviceGroupList list) {
    }

    @Override
    public void onHidden() {
    }
}

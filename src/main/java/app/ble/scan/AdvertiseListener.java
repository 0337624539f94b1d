/*
 * Keeps BleScanManager.advertising in step with the platform's answer to an advertising start. The
 * flag turns true once advertising runs and false on a failed start, even one after an earlier
 * success, and the failure's error code is written to the file log under the manager's tag.
 */
package app.ble.scan;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import app.card.packet.FileLogger;

/**
 * Tells the engine whether the advertising that startAdvertising asked for is running.
 */
public class AdvertiseListener extends AdvertiseCallback {
    public final BleScanManager manager;

    public AdvertiseListener(BleScanManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        manager.advertising = true;
    }

    @Override
    public void onStartFailure(int errorCode) {
        manager.advertising = false;
        FileLogger.logInfo(manager.tag, "advertising failed: " + errorCode);
    }
}

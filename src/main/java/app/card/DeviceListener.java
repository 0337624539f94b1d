/*
 * Callback pair notified when a Device is added or removed.
 */
package app.card;

import app.card.packet2.Device;

public interface DeviceListener {
    void onDeviceAdded(Device device);
    void onDeviceRemoved(Device device);
}

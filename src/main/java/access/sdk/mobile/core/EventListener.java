package access.sdk.mobile.core;

import app.card.packet2.Device;

/**
 * The SDK's event listener (SupremaAc.setEventListener). BleGattServer reports the outcome of a
 * device registration here: the device's answer on success, the device alone on failure.
 */
public interface EventListener {
    void onDataReceived(byte[] data, Device device);

    void finishRegistration(Device device);
}

/*
 * Pairs a BLE device with one of its GATT characteristics, an instance id and flags. It is a plain
 * holder, as referenced by AdvertisementData.target.
 */
package ble.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public class DeviceCharacteristic {
    public BluetoothDevice device;
    public BluetoothGattCharacteristic characteristic;
    public int flags;
    public int instanceId = 0;


    public DeviceCharacteristic(BluetoothDevice device, int instanceId, int flags, BluetoothGattCharacteristic characteristic) {
        this.device = device;
        this.instanceId = instanceId;
        this.flags = flags;
        this.characteristic = characteristic;
    }
}

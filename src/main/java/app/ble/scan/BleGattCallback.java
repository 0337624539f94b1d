/*
 * Drives the client side of a reader link. A connect starts service discovery, which turns on
 * notifications for GattManager's characteristic. Each notification on that characteristic is
 * answered through GattManager, chosen by manager.mode. A disconnect closes the GATT, stops the
 * shared link timeout and resets the engine's connection state. Each step that succeeds leaves a
 * flag in BleScanManager.bleStatusMap.
 */
package app.ble.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.belrevo.android.libsupremaac.SupremaAc;

/**
 * Events of the phone's GATT client link to a reader. The link state drives the engine's
 * connection state; on an XPass reader (service a9dd) the key the reader notifies is answered
 * through GattManager: with the card data in tagging mode, with the device's record in admin mode.
 */
public class BleGattCallback extends BluetoothGattCallback {
    public final BleScanManager manager;

    public BleGattCallback(BleScanManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        try {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                manager.connectionStatus = BleScanManager.ConnectionStatus.CONNECTED;
                BleScanManager.bleStatusMap.put("BLE_CONNECTED", 1);
                // GattManager's service can only be looked up once discovery has finished, and its
                // result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                BleScanManager.bleStatusMap.put("BLE_DISCONNECTED", 1);
                // Closing frees the client as well as the link. The timeout is static in
                // BleConnector, so cancelling it here stops whichever link timeout is pending.
                gatt.close();
                BleConnector.getInstance().cancelTimeout();
                manager.resetConnection();
                manager.setDisconnected();
            }
        } catch (Exception e) {
            // Exceptions are printed and dropped, so a step that throws leaves the later steps of
            // this event undone.
            e.printStackTrace();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        try {
            GattManager gattManager = GattManager.getInstance();
            BluetoothGattService service = gatt.getService(gattManager.serviceUuid);
            // A failed discovery, or a reader without GattManager's service, ends here with no
            // subscription, so no key notification will follow.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(gattManager.characteristicUuid);
            if (characteristic == null) {
                return;
            }
            // This only turns on local delivery. The descriptor write below is what asks the
            // reader to send notifications.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(gattManager.descriptorUuid);
            // Without the descriptor, only the local switch is set and the reader is never asked
            // to notify.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Older platform versions call this overload. It forwards the characteristic's current
        // value to the three-argument form, so both paths share one handler.
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        try {
            // Notifications from any other characteristic are ignored.
            if (!GattManager.getInstance().characteristicUuid.equals(characteristic.getUuid())) {
                return;
            }
            BleScanManager.bleStatusMap.put("BLE_RECEIVE_REQUEST", 1);
            // Every mode other than MODE_ADMIN takes the sendSessionKey path, not only tagging
            // mode.
            if (manager.mode == SupremaAc.MODE_ADMIN) {
                GattManager.getInstance().sendPublicKeyData(gatt, characteristic, value);
            } else {
                GattManager.getInstance().sendSessionKey(gatt, characteristic, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed write sets no flag here.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleScanManager.bleStatusMap.put("BLE_SEND_DATA", 1);
        }
    }
}

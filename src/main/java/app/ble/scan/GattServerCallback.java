/*
 * Serves the phone's side when a reader connects to it. Requests that ask for a response are
 * answered through BleGattServer's gattServer, and their content is passed to BleScanManager,
 * picked by characteristic. A notification that is sent successfully calls
 * BleGattServer.notifyRegisterData for the same device.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;

/**
 * Requests a reader makes on the phone's GATT server. Reads go to handleCharacteristicRead.
 * Writes on the notify characteristic (2aab), which is also where the replies are notified, carry
 * the framed template exchange (handleToMWrite); writes on the others carry the reader's result
 * codes (handleCharacteristicWrite). Each sent notification releases the next queued packet.
 */
public class GattServerCallback extends BluetoothGattServerCallback {
    public final BleScanManager manager;

    public GattServerCallback(BleScanManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        // Only connects are flagged; a reader leaving the server changes nothing here.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            BleScanManager.bleStatusMap.put("BLE_CONNECTED", 1);
        }
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        BleScanManager.bleStatusMap.put("BLE_RECEIVE_REQUEST", 1);
        manager.handleCharacteristicRead(device, requestId, offset, characteristic);
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // The acknowledgement goes out before the handler runs, so the reader has its response
        // even if handling is slow or throws.
        sendResponse(device, requestId, responseNeeded, offset, value);
        // Writes are routed by characteristic UUID alone. preparedWrite and offset are not read,
        // so each write's value is handled as a whole packet.
        if (BleGattServer.getInstance().notifyCharacteristicUuid.equals(characteristic.getUuid())) {
            manager.handleToMWrite(device, device.getAddress(), value);
        } else {
            manager.handleCharacteristicWrite(device.getAddress(), value);
        }
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Descriptor writes, such as a reader subscribing to notifications, are only acknowledged
        // and are not recorded anywhere.
        sendResponse(device, requestId, responseNeeded, offset, value);
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        // A failed notification does not call notifyRegisterData, so nothing further is sent from
        // this callback.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BleGattServer.getInstance().notifyRegisterData(device);
        }
    }

    /**
     * Answers GATT_SUCCESS whatever the request held, echoing its offset and value. Nothing is
     * sent when no response is asked for or gattServer is null.
     */
    public final void sendResponse(BluetoothDevice device, int requestId, boolean responseNeeded, int offset, byte[] value) {
        BluetoothGattServer server = BleGattServer.getInstance().gattServer;
        if (responseNeeded && server != null) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }
}

package app.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.LogUtil;

/**
 * The phone's GATT client link to one reader. The link timeout is shared by all instances, so
 * getInstance().cancelTimeout() also stops a timeout that a connection's own instance started.
 */
public class BleConnector {
    public final String tag = BleConnector.class.getSimpleName();

    public interface ConnectCallback {
    }

    public static BleConnector instance;
    public static Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public static Runnable timeoutTask;

    public BluetoothGatt gatt;

    public static BleConnector getInstance() {
        if (instance == null) {
            instance = new BleConnector();
        }
        return instance;
    }

    /**
     * Events of the link go to callback; the GATT is kept for getGatt and disconnectDevice.
     */
    public void connectDevice(BluetoothDevice device, Context context, BluetoothGattCallback callback) {
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Drops the link when it goes to macAddress. With close the client is freed as well, and no
     * disconnect event follows.
     */
    public void disconnectDevice(boolean close, String macAddress) {
        try {
            if (gatt == null || !gatt.getDevice().getAddress().equals(macAddress)) {
                return;
            }
            gatt.disconnect();
            if (close) {
                gatt.close();
                gatt = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e, LogUtil.message("disconnectDevice: "), tag);
        }
    }

    /**
     * After timeoutMs the link is dropped (its disconnect event ends the connection). A new timeout
     * replaces the pending one.
     */
    public void startTimeoutWithCallback(int timeoutMs, ConnectCallback callback) {
        cancelTimeout();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                timeoutTask = null;
                if (gatt != null) {
                    disconnectDevice(false, gatt.getDevice().getAddress());
                }
            }
        };
        timeoutHandler.postDelayed(timeoutTask, timeoutMs);
    }

    public void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }
}

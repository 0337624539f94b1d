/*
 * Forwards BLE scan results to the static listener held by BleScanner, which must be a
 * ScanResultListener, and logs failures. On a failed scan it logs the error code with the listener
 * manager's tag and clears the listener. If registration failed it also resets the scanner.
 * Results that arrive with no listener set are ignored, and exceptions thrown by the listener are
 * caught and logged together with the result.
 */
package app.ble.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import app.card.packet.FileLogger;
import app.util.LogUtil;

public class BleScanCallback extends ScanCallback{
    public final BleScanner scanner;

    public BleScanCallback(BleScanner _scanner) {
        super();
        scanner = _scanner;
    }

    /**
     * Callback when scan could not be started.
     */
    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);

        String message = "scan Failed ... "  + errorCode;
        if(BleScanner.listener instanceof ScanResultListener) {
            String listenerTag = ((ScanResultListener)BleScanner.listener).manager.tag;
            message = message + " [" + listenerTag + "]";
        }
        FileLogger.logVerbose(scanner.TAG, message);
        // Clearing the shared listener makes onScanResult drop any results still delivered until
        // startScan sets a new one.
        BleScanner.listener = null;

        // a failed scanner registration resets the adapter
        if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
            BleScanner.getInstance().reset();
        }
    }

    /**
     * Callback when a BLE advertisement has been found.
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        try{
            if(BleScanner.listener == null)
                return;
            ((ScanResultListener)BleScanner.listener).onScanResult(result);
        }catch (Exception e)
        {
            // A listener that is not a ScanResultListener makes the cast above throw
            // ClassCastException, which is caught and logged here like any other exception.
            FileLogger.logVerbose(scanner.TAG, LogUtil.message("onScan Failed, [").append(BleScanner.listener).append("] [").append(result).append("]").append(e.getMessage()).toString());
        }
    }

}

package app.ble.scan;

import android.bluetooth.le.ScanResult;

/**
 * BleScanner's listener while the engine scans: each result counts as a sign that scanning works
 * (the checker thread reads lastResultTime) and goes to handleScanResult.
 */
public class ScanResultListener implements BleScanner.ScanListener {
    public final BleScanManager manager;

    public ScanResultListener(BleScanManager manager) {
        this.manager = manager;
    }

    public void onScanResult(ScanResult result) {
        manager.lastResultTime = System.currentTimeMillis();
        manager.handleScanResult(result);
    }
}

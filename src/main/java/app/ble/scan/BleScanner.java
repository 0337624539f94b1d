/*
 * A process-wide BLE scanner singleton. getInstance creates it and captures the default Bluetooth
 * adapter, while the instance, adapter, callback and listener live in static fields that
 * BleScanCallback also reads and writes. On Lollipop and later the constructor builds low-latency
 * scan settings and a fixed list of service-UUID filters; below that both stay null and no scan
 * starts. startScan stores the listener and starts the LE scanner with one lazily created
 * callback, and stopScan clears the listener and stops that same callback. reset stops the scan,
 * cancels discovery and fetches the default adapter again; the callback calls it when registration
 * fails.
 */
package app.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import app.card.packet.FileLogger;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BleScanner{
    public String TAG = BleScanner.class.getSimpleName();

    /**
     * Marker interface with no methods. BleScanCallback casts the stored listener to
     * ScanResultListener, so a listener must implement that type to receive results.
     */
    public interface ScanListener { }

    public static BleScanner instance;
    /**
     * stopScan and reset must pass the exact object that startScan registered, so one callback is
     * created and reused for every scan.
     */
    public static ScanCallback scanCallback;
    public static BluetoothAdapter adapter;
    /**
     * Written by startScan and cleared by stopScan and by the callback on failure. BleScanCallback
     * reads it for every result.
     */
    public static ScanListener listener;

    public int scanMode = ScanSettings.SCAN_MODE_BALANCED;
    public ScanSettings scanSettings;
    public List<ScanFilter> scanFilters;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BleScanner(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scans always use low-latency mode, with sticky matching and the maximum number of
            // advertisements per filter from Marshmallow on.
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                        .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
            }
            scanSettings = settingsBuilder.build();

            // 필터에 서비스 UUID 이외에 다른 이름, 주소, 제조 데이터 등을 설정하여 스캔 필터링 가능
            scanFilters = new ArrayList<>();
            // Each filter matches one service UUID, and the LE scanner reports an advertisement
            // when any filter in the list matches.
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000a9dd-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000feed-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000a001-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000a004-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000af0b-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000cafe-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ffff-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000a002-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);


            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fffe-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000a003-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000afbb-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000af1a-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000af1b-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);

            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ae1a-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);
            filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000ae1b-0000-1000-8000-00805f9b34fb")).build();
            scanFilters.add(filter);
        }
    }

    /**
     * The adapter is captured only when the instance is first created; after that, only reset
     * replaces it.
     */
    public static BleScanner getInstance() {
        if (instance == null) {
            instance = new BleScanner();
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return instance;
    }

    /**
     * getBluetoothLeScanner returns null while Bluetooth is off, so this also reports false in
     * that state, not only when the API level or the adapter is missing.
     */
    public final boolean isScannerReady(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                adapter != null &&
                adapter.getBluetoothLeScanner() != null)
            return true;
        else return false;
    }

    public void startScan(int mode, ScanListener _listener){
        FileLogger.logVerbose(TAG, "start ble scan");
        listener = _listener;
        scanMode = mode;

        // Check BluetoothAdapter
        if(isScannerReady() && listener != null){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reusing the one callback lets stopScan stop whichever scan was started last.
                if (scanCallback == null){
                    scanCallback = new BleScanCallback(this);
                }
                adapter.getBluetoothLeScanner().startScan(scanFilters, scanSettings, scanCallback);
            }
        }
        else {
            FileLogger.logVerbose(TAG, LogUtil.message("Scan member not init, ").append(adapter).append(", ").append(listener).toString());
        }
    }

    public void stopScan(){
        // The listener is cleared before stopping, so results delivered before the stop takes
        // effect are dropped by the callback.
        listener = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                adapter != null &&
                adapter.getBluetoothLeScanner() != null) {
            // A null callback means no scan was ever started, so there is nothing to stop.
            if (scanCallback != null)
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
    }



    /**
     * Stops the LE scan, cancels classic discovery and swaps in a fresh default adapter. Any
     * exception, for example from a null adapter or a null LE scanner while Bluetooth is off, is
     * logged and skips the remaining steps.
     */
    public void reset(){
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(scanCallback != null)
                    adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
            adapter.cancelDiscovery();
            adapter = null;
            adapter = BluetoothAdapter.getDefaultAdapter();
        }catch (Exception e){
            LogUtil.logException(e, LogUtil.message(""), TAG);
        }
    }

    /**
     * Asks to turn Bluetooth on only when an adapter exists and is off. The request is
     * asynchronous, so isScannerReady may still be false right after this returns.
     */
    public void enableAdapter(){
        try{
            if(adapter != null && !adapter.isEnabled()) {
                adapter.enable();
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

}

/*
 * Turns BLE scan results into connections and then runs the peer's GATT exchange. Results enter
 * through handleScanResult, which filters them and parses them into per-MAC maps (deviceDataMap,
 * advertisementMap, searchDeviceMap). It then routes them by mode: mode 1 goes to
 * handleBroadcastDevice, which decides from RSSI and distance estimates whether a device counts as
 * tapped, and MODE_ADMIN goes to handleDeviceFound for registration and removal. A chosen device
 * passes through doConnect for guard times and access checks, connectDevice opens the GATT link,
 * the read and write handlers answer the peer, and disconnectDevice with resetConnection returns
 * shared state to READY. A 10-second Timer restarts scanning under scanLock, a 3-second thread
 * reports whether results still arrive, and a 5-minute thread re-arms an exact alarm; initialize
 * must run with a context first.
 */
package app.ble.scan;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.card.ApiConstants;
import app.card.CardGuard;
import app.card.CardRepository;
import app.card.CardStore;
import app.card.DeviceModel;
import app.card.EnvConfig;
import app.card.ResultCallback;
import app.card.packet.AccessCardChecker;
import app.card.packet.FileLogger;
import app.card.packet.ServerTimeSync;
import app.card.packet.StringUtils;
import app.card.packet2.Device;
import app.access.AccessLevelManager;
import app.device.list.ScanResultList;
import app.logupload.AppLogger;
import ble.model.AdvertisementData;
import ble.model.DeviceCharacteristic;
import packet.Packet;
import app.util.ByteUtil;
import app.util.LogUtil;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.ble.ScanAlarmReceiver;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.scene.DeviceListScanning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BLE 스캔 매니저
 *
 * <p>BLE 스캔을 수행하고 스캐닝한 결과를 처리하는 BLE 매니저 클래스입니다.</p>
 *
 */
public class BleScanManager {
    public final String tag = BleScanManager.class.getSimpleName();


    public BleScanManager() {}
    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, which the JVM
     * does once and thread-safely, so every getInstance caller shares one manager and all of its
     * public fields.
     */
    public static BleScanManager getInstance() {return SingletonHolder.instance;}

    /**
     * Connection made by the latest connectDevice call. disconnectDevice uses its GATT handle to
     * disconnect, handleToMWrite extends its timeout, and resetConnection nulls it.
     */
    public BleConnector bleConnection;
    /**
     * Static scan listener created once in initialize and handed to BleScanner.startScan on every
     * scan restart, so all restarts report into the same object.
     */
    public static BleScanner.ScanListener scanCallback;
    public BluetoothGattServerCallback gattServerCallback;

    public SupremaAc.CardCallbackAdapter listener;

    public AdvertisementData currentDevice;

    public Context context;

    /**
     * Per-MAC byte fields written by storeAdvertisementData and storeSearchData under string keys
     * such as serviceUUID, deviceType, serialNum and storeUtcTime. Most handlers read an entry
     * directly, so a device must have been stored here during handleScanResult before it reaches
     * them.
     */
    public static HashMap<String, HashMap<String, byte[]>> deviceDataMap = new HashMap<>(); // <String> macAddress <String> key, <byte> value

    /**
     * Parsed advertisements of af0b and a004 devices. They supply txTagging, deviceGuardTime and
     * the registered flag used by the tap, guard and removal logic.
     */
    public static HashMap<String, BleAdvData> advertisementMap = new HashMap<>(); // macAddress, advertisement data

    public static HashMap<String, Integer> bleStatusMap = new HashMap<>(); // status

    /**
     * Entries built by handleSearchResult from the manufacturer data of the four Airfob-style
     * services. They are keyed by MAC and used to prepare currentDevice.
     */
    public static HashMap<String, AdvertisementData> searchDeviceMap = new HashMap<>();

    /**
     * Per-MAC trigger threshold in dBm. It is loaded from CardStore in initialize, treated as
     * -32.0 where absent, raised only by updateRssi, and saved back after each change. It must be
     * non-null before mode-1 results arrive.
     */
    public HashMap<String, Double> rssiMap;
    /**
     * Last five shifted RSSI samples per MAC, used for the slope in handleBroadcastDevice.
     * handleScanResult drops them after a gap of more than 1000 ms, so a device that comes back
     * starts with a flat history.
     */
    public HashMap<String, ArrayList<Double>> rssiHistory = new HashMap<>();
    /**
     * Time of the last accepted result per MAC, used by the 100 ms throttle in handleScanResult.
     */
    public HashMap<String, Long> lastSeenTimes = new HashMap<>();

    /**
     * 1 selects the tapping path and MODE_ADMIN the admin path. Any other value skips both routes
     * in handleScanResult and takes the pendingDevice branch in handleCharacteristicRead.
     */
    public int mode = 1;
    /**
     * Last mode set through setMode other than 2.
     */
    public int savedMode = 1;

    public long lastScanAttempt = 0;
    /**
     * The scan checker compares this against a 3000 ms window to decide scanWorked.
     */
    public long lastResultTime = 0;
    public long lastCharReadTime = 0;
    public ResultCallback resultCallback;
    /**
     * Passed unchanged to prepareRegisterPackets in the code99 branch of handleToMWrite.
     */
    public int defaultFlags = 511;

    /**
     * 마지막 스캔 시간 (밀리초 단위).
     */
    public long lastScanTime;

    /**
     * 스캔이 성공했는지 여부를 나타내는 플래그.
     */
    public boolean scanWorked = false;

    /**
     * 스캔 스레드 체커 (스캔 스레드 관리).
     */
    public Thread scanCheckerThread = null;

    /**
     * 알람 스레드 체커 (알람 스레드 관리).
     */
    public Thread alarmCheckerThread = null;

    /**
     * 대기 중인 데이터 저장용 맵. (키 - 데이터 매핑)
     */
    public HashMap<String, byte[]> pendingData = new HashMap<>();

    /**
     * Volatile because both scan callbacks and the checker thread write it. notifyScanState
     * compares against it to suppress repeated identical state updates.
     */
    public static volatile int lastNotifiedState = 0;

    /**
     * 가장 가까운 장치의 Bluetooth 장치 (BluetoothDevice).
     */
    public BluetoothDevice nearestDevice = null;

    /**
     * 가장 가까운 장치의 스캔 시간 (밀리초 단위).
     */
    public long nearestTime = 0;

    /**
     * 가장 가까운 장치의 RSSI 값 (신호 강도).
     */
    public double nearestRssi = 0.0;

    /**
     * 가장 가까운 장치의 ScanResult (스캔 결과).
     */
    public ScanResult nearestScanResult = null;

    /**
     * 가장 가까운 장치의 서비스 UUID.
     */
    public String nearestServiceUuid = "";

    /**
     * 가장 가까운 장치가 발견된 시간 (밀리초 단위).
     */
    public long nearestFoundTime = 0;

    public BluetoothGattCallback gattCallback;

    public boolean isAirFob = false;

    /**
     * Rolling list of per-result maps kept by storeScanRecord for recordWindowSeconds seconds.
     */
    public List<HashMap> scanRecords = new ArrayList<>();
    public long recordWindowSeconds = 30;
    /**
     * Count of read requests per MAC in mode 1 when no currentDevice is set. doConnect removes the
     * entry, so the first read of each new connection gets the auth response.
     */
    public HashMap<String, Integer> readCounts = new HashMap<>();
    /**
     * One-shot payload that replaces the serial-number answer on a later read, and is nulled after
     * it is sent.
     */
    public byte[] pendingResponse = null;

    /**
     * Static admin target. setPendingAdmin fills it only when it is empty, and handleXpassAdmin
     * clears it after it starts the connection.
     */
    public static Device pendingAdminDevice = null;
    /**
     * Per-MAC time of the last name forwarded from the afbb service, used for a 10000 ms throttle.
     */
    public HashMap<String, Long> lastAdvertiseTimes = new HashMap<>();

    /**
     * Stamped after a mode-1 read, after a refused access and in resetConnection.
     * handleBroadcastDevice returns early for 3000 ms after it, which gives each exchange a
     * cooldown.
     */
    public long lastActionTime = 0;
    /**
     * When set, handleCharacteristicWrite reports the return code to resultCallback and
     * disconnects this device instead of doing the mode-based handling, and
     * handleCharacteristicRead answers with its site data in other modes.
     */
    public Device pendingDevice;

    public AdvertiseCallback advertiseCallback;
    /**
     * Set by AdvertiseListener when advertising starts or fails, cleared by stopAdvertising.
     */
    public boolean advertising = false;

    public boolean isAdvertising() {
        return advertising;
    }
    /**
     * Held by the timer task while it checks connection state and restarts scanning, so two
     * restarts cannot interleave.
     */
    public Lock scanLock = new ReentrantLock();
    public Timer scanTimer = new Timer();

    /**
     * Start timestamps of the last scans, at most four. shouldSkipScan rate-limits on the oldest
     * one.
     */
    public Queue<Long> scanStartTimes = new ArrayBlockingQueue<>(4);

    public AlarmManager alarmManager;
    public Intent alarmIntent;
    public PendingIntent alarmPendingIntent;

    /**
     * Set by the first connectDevice of an attempt and cleared in resetConnection. While it is
     * non-null, doConnect goes ahead even for a guarded address, and startScanFromAlarm does not
     * report scan state 0.
     */
    public ConnectionInfo connectionInfo = null;

    /**
     * Holds the device and flag given to the first connectDevice of an attempt.
     */
    public class ConnectionInfo {
        public BluetoothDevice device;
        public boolean forceConnect;

        public ConnectionInfo(BluetoothDevice device, boolean forceConnect) {
            this.device = device;
            this.forceConnect = forceConnect;
        }
    }

    public enum ConnectionStatus {
        READY, DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING, DISCOVERED, TIMEOUT;

        /**
         * Only CONNECTING, CONNECTED and RECONNECTING count as busy. READY, DISCONNECTED,
         * DISCOVERED and TIMEOUT let scanning and result handling resume.
         */
        public static boolean isBusy(ConnectionStatus status) {
            return status == CONNECTING || status == CONNECTED || status == RECONNECTING;
        }
    }

    /**
     * Starts DISCONNECTED. connectDevice sets CONNECTING, resetConnection READY and
     * setDisconnected DISCONNECTED. scheduleAlarm arms only in DISCONNECTED, and busy states stop
     * scan handling.
     */
    public ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;

    public static class SingletonHolder {
        public static final BleScanManager instance = new BleScanManager();
    }

    /**
     * Bluetooth 스캔 결과 처리 및 필터링
     *
     * @param serviceUuid 서비스 UUID
     * @param scanResult Bluetooth 스캔 결과
     */
    public final void handleDeviceFound(String serviceUuid, ScanResult scanResult) {

        // Admin-mode routing. Type 1 goes to handleXpassAdmin. Type 2 either updates the device
        // selected for removal, when the refresh flag is on, or is offered to the keystore as a
        // new device. Any other type is ignored.
        int uuidType = getUuidType(serviceUuid);

        if (uuidType == 1) {
            handleXpassAdmin(scanResult);
        } else if (uuidType == 2) {
            String macAddress = scanResult.getDevice().getAddress(); // 장치 MAC 주소 가져오기
            HashMap<String, byte[]> deviceData = deviceDataMap.get(macAddress); // 장치 데이터 가져오기
            // Only the first advertised service UUID is used. Devices without a stored serialNum,
            // and feed devices, end here. deviceData must exist, which holds once
            // storeAdvertisementData or storeSearchData ran for this MAC earlier in
            // handleScanResult.
            String uuid = scanResult.getScanRecord().getServiceUuids().get(0).toString();
            if (deviceData.get("serialNum") == null || uuid.equals("0000feed-0000-1000-8000-00805f9b34fb"))
                return;
            BluetoothDevice device = scanResult.getDevice(); // Bluetooth 장치 정보
            Device scanDevice;
            if (uuid.equals("0000af1a-0000-1000-8000-00805f9b34fb")
                    || uuid.equals("0000af1b-0000-1000-8000-00805f9b34fb")
                    || uuid.equals("0000ae1a-0000-1000-8000-00805f9b34fb")
                    || uuid.equals("0000ae1b-0000-1000-8000-00805f9b34fb")) {
                // For the four Airfob-style UUIDs the searchDeviceMap entry is passed as well, so
                // the built Device carries the search data.
                scanDevice = BleGattServer.getInstance().createDeviceFromScanWithInfo(scanResult, deviceDataMap.get(macAddress), searchDeviceMap.get(macAddress));
            } else {
                // Device 객체 생성
                scanDevice = BleGattServer.getInstance().createDeviceFromScan(scanResult, deviceDataMap.get(macAddress));
            }

            // RSSI 임계값 설정
            scanDevice.threshold = rssiMap.containsKey(macAddress) ? rssiMap.get(macAddress) : -32.0; // 없으면 기본값 사용
            // These lines link the Device to this result's maps. site can be null for devices
            // known only through searchDeviceMap.
            scanDevice.site = advertisementMap.get(macAddress); // 추가 정보 저장
            scanDevice.keyStore = searchDeviceMap.get(macAddress); // 검색된 장치 저장
            scanDevice.bluetoothDevice = scanResult.getDevice(); // BluetoothDevice 추가

            // During a removal only the selected keystore device, matched by serial, is acted on.
            // Other type-2 results are ignored until the flag clears.
            if (SupremaAc.getInstance().getShouldRefresh()) { // 장치 제거 중인 경우
                Device keyStoreDevice = SupremaAc.getInstance().getKeyStore().getSelectedDevice();
                if (keyStoreDevice != null && keyStoreDevice.serial.equals(scanDevice.serial)) { // 대상 장치인 경우
                    try {
                        // 대상 장치의 BluetoothDevice 업데이트
                        keyStoreDevice.bluetoothDevice = scanResult.getDevice();
                        keyStoreDevice.extraData = macAddress;
                        BleAdvData bleAdvData = advertisementMap.get(macAddress);
                        // There are three outcomes. Service ffff or fffe, or an advertisement that
                        // is no longer registered, means nothing needs connecting, so only the
                        // registration update below runs. Airfob UUIDs connect with a DELETE
                        // operation unless searchDeviceMap holds an invalid entry. Anything else
                        // connects directly. The paths that connect return before
                        // updateDeviceRegistration.
                        if (uuid.equals("0000ffff-0000-1000-8000-00805f9b34fb")
                                || uuid.equals("0000fffe-0000-1000-8000-00805f9b34fb")
                                || (bleAdvData != null && !bleAdvData.isRegistered())) {
                            FileLogger.logInfo(tag, "Already removed");
                        } else if (uuid.equals("0000af1a-0000-1000-8000-00805f9b34fb")
                                || uuid.equals("0000af1b-0000-1000-8000-00805f9b34fb")
                                || uuid.equals("0000ae1a-0000-1000-8000-00805f9b34fb")
                                || uuid.equals("0000ae1b-0000-1000-8000-00805f9b34fb")) {
                            // 에어패브 제거
                            isAirFob = true;
                            // buildSearchDevice looks up searchDeviceMap through extraData, which
                            // was set to this MAC just above, so codeText and statusByte come from
                            // this result.
                            currentDevice = buildSearchDevice(keyStoreDevice);
                            currentDevice.setLabel(uuid);
                            currentDevice.state = AdvertisementData.CardOperation.DELETE;
                            AdvertisementData searchDevice = searchDeviceMap.get(macAddress);
                            // A missing or valid search entry still needs the DELETE exchange over
                            // a connection. An invalid entry falls through to
                            // updateDeviceRegistration with true.
                            if (searchDevice == null || searchDevice.valid) {
                                doConnect(keyStoreDevice.bluetoothDevice, true);
                                return;
                            }
                        } else {
                            isAirFob = false;
                            doConnect(device, true);
                            return;
                        }
                        BleGattServer.getInstance().updateDeviceRegistration(keyStoreDevice, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Outside a removal, a device matching the SET_DEVICE_TYPE operation started by
                // startSetup is connected as Airfob. Every other type-2 device is added to the
                // keystore with this result's BluetoothDevice.
                if (currentDevice != null && currentDevice.cardIdText.equals(scanDevice.serial) && currentDevice.state == AdvertisementData.CardOperation.SET_DEVICE_TYPE) { // 장치 구분 변경
                    isAirFob = true;
                    doConnect(scanDevice.bluetoothDevice, true);
                } else { // 새로운 장치 등록
                    scanDevice.bluetoothDevice = device; // 장치의 BluetoothDevice 설정
                    SupremaAc.getInstance().getKeyStore().addDevice(scanDevice); // 새로운 장치 추가
                }
            }
        }
    }

    /**
     * 장치 UUID 타입 구분
     *
     * @param uuid serviceUuid
     * @return Bluetooth 장치 타입
     * 1 = 0000a9dd 서비스
     * 2 = 등록 대상 서비스 목록
     * 3 = Airfob
     */
    public final int getUuidType(String uuid) {
        // Maps a service UUID to a type by exact text match: 1 for the a9dd service, 2 for any
        // UUID in connectServices, and 0 for null, empty or unknown text. Example:
        // "0000ffff-0000-1000-8000-00805f9b34fb" gives 2. Because listA is tested first, the four
        // Airfob-style UUIDs, which also appear in connectServices, give 2 as well.
        if(uuid == null || uuid.isEmpty()) {
            return 0;
        }
        String[] connectServices = {
                "0000ffff-0000-1000-8000-00805f9b34fb",
                "0000feed-0000-1000-8000-00805f9b34fb",
                "0000a001-0000-1000-8000-00805f9b34fb",
                "0000a002-0000-1000-8000-00805f9b34fb",
                "0000cafe-0000-1000-8000-00805f9b34fb",
                "0000f001-0000-1000-8000-00805f9b34fb",
                "0000fffe-0000-1000-8000-00805f9b34fb",
                "0000a003-0000-1000-8000-00805f9b34fb",
                "0000a004-0000-1000-8000-00805f9b34fb",
                "0000af0b-0000-1000-8000-00805f9b34fb",
                "0000af1a-0000-1000-8000-00805f9b34fb",
                "0000af1b-0000-1000-8000-00805f9b34fb",
                "0000ae1a-0000-1000-8000-00805f9b34fb",
                "0000ae1b-0000-1000-8000-00805f9b34fb",
        };
        String[] xpassServices = {
                "0000a9dd-0000-1000-8000-00805f9b34fb"
        };

        // Both lists are rebuilt on every call, and routing calls this once or more for each scan
        // result.
        List<String> listA = new ArrayList<>(Arrays.asList(connectServices));
        List<String> listB = new ArrayList<>(Arrays.asList(xpassServices));

        if (listA.contains(uuid)) {
            return 2;
        } else if (listB.contains(uuid)) {
            return 1;
        } else if (uuid.equals("0000af1a-0000-1000-8000-00805f9b34fb")
                || uuid.equals("0000af1b-0000-1000-8000-00805f9b34fb")
                || uuid.equals("0000ae1a-0000-1000-8000-00805f9b34fb")
                || uuid.equals("0000ae1b-0000-1000-8000-00805f9b34fb")) {
            return 3; // Airfob
        }
        else {
            return 0; // Not matched
        }
    };

    /**
     * Airfob 탭핑 시
     *
     * @param scanResult 검색된 Airfob 탭핑 장치
     */
    public final void handleXpassAdmin(final ScanResult scanResult) {
        // makeAcDevice can return null, and then nothing happens. Only devices already present in
        // the scanner's list are handled further.
        Device xpassDevice = GattManager.getInstance().makeAcDevice(scanResult);
        if(xpassDevice != null) {
            try {
                Device keystoreDevice = SupremaAc.getInstance().getScanner().getDevice(xpassDevice.serial);
                if (keystoreDevice != null) {
                    GattManager.getInstance().setEncryptType(scanResult);
                    // Non-zero status: the pending GATT timeout is cancelled, a waiting scan
                    // listener is finished with true and then nulled so it fires once, and the
                    // device leaves the scanner's list. The lock serialises this with other code
                    // that synchronises on the same Device.
                    if (xpassDevice.getStatus() != 0) {
                        synchronized (keystoreDevice) {
                            GattManager gattManager = GattManager.getInstance();
                            gattManager.handler.removeCallbacks(gattManager.timeoutTask);
                            SupremaAc.CallbackMarker deviceListListener = gattManager.scanListener;
                            if (deviceListListener != null) {
                                gattManager.pendingDeviceId = null;
                                deviceListListener.onFinished(true);
                                gattManager.scanListener = null;
                            }
                            ScanResultList scanner = SupremaAc.getInstance().getScanner();
                            String serial = keystoreDevice.serial;
                            LinkedHashMap<String, Device> devices = scanner.devices;
                            if (devices != null) {
                                devices.remove(serial);
                            }
                        }
                    } else {
                        // Status 0 connects only when setPendingAdmin queued a device with this
                        // serial. The connection runs on a new thread, and pendingAdminDevice is
                        // cleared only after doConnect returns without throwing.
                        if (pendingAdminDevice == null) return;
                        if (xpassDevice.serial.equals(pendingAdminDevice.serial)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        doConnect(scanResult.getDevice(), false);
                                        pendingAdminDevice = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(e, LogUtil.begin("doXpassAdminAction: "), tag);
            }
        }
    }

    /**
     * 검색된 장치가 광고중인 경우
     *
     * @param scanResult 검색된 장치
     */
    public final void handleBroadcastDevice(String macAddress, String uuid, double adjRssi,
                                       final long time, final ScanResult scanResult) {
        // 광고중인 장치만 handling (scanResult).
        if(context != null && hasPermissions()) {
            // Mode-1 tap decision. af1a and af1b results are never handled here, and guarded
            // addresses are skipped before any state changes.
            if (uuid.equals("0000af1a-0000-1000-8000-00805f9b34fb") || uuid.equals("0000af1b-0000-1000-8000-00805f9b34fb")) return;
            if (CardGuard.getInstance().isGuarded(macAddress)) return;
            // shiftTagRssi adds the per-model offset from parseDeviceType (DeviceModel.sizeCode)
            // to the measured RSSI, so different device models are compared on one scale. a9dd
            // devices have no stored type, so the fixed pair {-1, 1} is used, or {-1, 0} when the
            // name starts with XPD2_0.
            double shiftTagRssi = adjRssi;
            if (uuid.contains("0000a9dd-0000-1000-8000-00805f9b34fb")) {
                byte[] conType = new byte[]{-1, 1};
                String bleName = scanResult.getDevice().getName();
                if (bleName != null && bleName.startsWith("XPD2_0")) {
                    conType[1] = 0;
                }
                int shiftRssi = parseDeviceType(conType);
                shiftTagRssi = adjRssi + shiftRssi;
            } else {
                // For other services deviceDataMap must already hold this MAC. A missing
                // deviceType leaves the RSSI unshifted.
                byte[] deviceTypeHex = deviceDataMap.get(macAddress).get("deviceType");
                if (deviceTypeHex == null) {
                    shiftTagRssi = adjRssi;
                } else {
                    int shiftRssi = parseDeviceType(deviceTypeHex);
                    shiftTagRssi = adjRssi + shiftRssi;
                }
            }
            // The nearest candidate for connectNearestDevice is replaced when there is none, when
            // it is older than 3000 ms, or when this reading is stronger. Example: a stored -60
            // from 1 s ago is replaced by a new -55, but not by -65 until 3 s have passed.
            if (nearestDevice == null || (System.currentTimeMillis() - nearestTime) > 3000 || shiftTagRssi > nearestRssi) {
                nearestDevice = scanResult.getDevice();
                if (EnvConfig.isNotRelease) {
                    LogUtil.begin("Reserve UUID: ").append(nearestDevice.getAddress()).append(", RSSI : ").append(shiftTagRssi).toString();
                }
                nearestTime = System.currentTimeMillis();
                nearestRssi = shiftTagRssi;
                nearestScanResult = scanResult;
                nearestServiceUuid = uuid;
                nearestFoundTime = System.currentTimeMillis();
            }
            long currentTime = System.currentTimeMillis();
            // Everything after the nearest-device tracking is skipped within 3000 ms of
            // lastActionTime. In the background the CardStore background setting must also allow
            // it.
            if (currentTime - lastActionTime <  3000) return;
            // 백그라운드 작업 처리
            if (CardStore.getInstance().isBleEnabled()
                    && (SupremaAc.getInstance().isInBackground() ? CardStore.getInstance().isBackground() : true)) {
                // txTagging is the level at which cafe, a004 and af0b devices trigger at once. It
                // is -85 unless the parsed advertisement supplies a value. The comparison uses the
                // unshifted adjRssi: with the default, -80 triggers, while -90 goes on to the
                // distance estimate below.
                BleAdvData bleAdvData = advertisementMap.get(macAddress);
                int txTagging = -85;
                if (bleAdvData != null) {
                    txTagging = bleAdvData.txTagging;
                }
                boolean triggerConnected = (uuid.contains("0000cafe-0000-1000-8000-00805f9b34fb")
                        || uuid.contains("0000a004-0000-1000-8000-00805f9b34fb")
                        || uuid.contains("0000af0b-0000-1000-8000-00805f9b34fb")) && adjRssi >= txTagging;

                if (!triggerConnected) {
                    // The threshold defaults to -32.0 and is persisted the first time a MAC is
                    // seen, so updateRssi later has a stored base.
                    double defaultRssi = rssiMap.containsKey(macAddress) ? rssiMap.get(macAddress) : -32.0;
                    if (!rssiMap.containsKey(macAddress)) {
                        rssiMap.put(macAddress, -32.0);
                        CardStore.getInstance().saveTriggerRssiList(rssiMap);
                    }
                    // A new history is seeded with five copies of the current sample, so its first
                    // slope is zero. The window stays at five samples because the oldest is
                    // removed before each add.
                    if (!rssiHistory.containsKey(macAddress)) {
                        ArrayList<Double> rssiList = new ArrayList<>(Arrays.asList(shiftTagRssi, shiftTagRssi, shiftTagRssi, shiftTagRssi, shiftTagRssi));
                        rssiHistory.put(macAddress, rssiList);
                    }
                    if (rssiHistory.get(macAddress).size() >= 5)
                        rssiHistory.get(macAddress).remove(0);
                    rssiHistory.get(macAddress).add(shiftTagRssi);
                    // The two half-slopes average to (h0 - h4) / 4, which is negative while the
                    // signal grows stronger. Example history -60, -55, -50, -45, -40: head -5,
                    // tail -5, avgSlope -5.
                    double headSlope = (rssiHistory.get(macAddress).get(0) - (rssiHistory.get(macAddress)).get(2)) / 2;
                    double tailSlope = ((rssiHistory.get(macAddress)).get(2) - (rssiHistory.get(macAddress)).get(4)) / 2;
                    double avgSlope = (headSlope + tailSlope) / 2;

                    // Log-distance estimate in which a is the RSSI whose distance is exactly 1 and
                    // b the spread, both taken from the threshold. With threshold -32: a = -42 and
                    // b = 10, so -42 gives 1, -52 gives 10, and -33 gives 10^-0.9, about 0.13. A
                    // threshold of -24 gives a = -34 and b = 4, a steeper curve.
                    double a = defaultRssi + -10.0;
                    double b = 10 + (-32.0 - defaultRssi) * 0.75;
                    // 2xdistance
                    double distance = Math.pow(10.0, (a - shiftTagRssi) / b);
                    // xDistance projects the trend one step ahead by subtracting avgSlope, so a
                    // rising signal shrinks it, and it is capped at 2.5. avgThreshold is 0.15 +
                    // avgSlope / -30 clamped to [0.15, 0.35]: a slope of -5 gives about 0.317, and
                    // a flat or falling signal gives 0.15.
                    double xDistance = Math.pow(10.0, (a - (shiftTagRssi - avgSlope)) / b);
                    double avgThreshold = Math.max(0.15, Math.min(0.35, (0.15 + avgSlope / -30)));
                    distance = StringUtils.round(distance);
                    xDistance = StringUtils.round(xDistance);
                    if (xDistance > 2.5) xDistance = 2.5;
                    avgThreshold = StringUtils.round(avgThreshold);
                    defaultRssi = StringUtils.round(defaultRssi);
                    if (EnvConfig.isNotRelease) {
                        String rssiInfo = ", " + macAddress + ", " + shiftTagRssi + ", " + distance + ", " + xDistance + ", " + avgThreshold + ", " + defaultRssi;
                    }

                    // A static tap needs distance under 0.15. A slope tap needs the projected
                    // distance under avgThreshold while the current distance is under 1. Every
                    // unguarded sample also goes to updateRssi, which can only raise the
                    // threshold. A guarded address never triggers here.
                    if (!CardGuard.getInstance().isGuarded(macAddress)) {
                        if (distance < 0.15) {
                            FileLogger.logVerbose("TAGALGZ", LogUtil.concat(", ", macAddress).append(", Static Tagged").toString());
                            updateRssi(macAddress, shiftTagRssi);
                            triggerConnected = true;
                        } else if (xDistance < avgThreshold && distance < 1) {
                            FileLogger.logVerbose("TAGALGZ", LogUtil.concat(", ", macAddress).append(", Slope Tagged").toString());
                            updateRssi(macAddress, shiftTagRssi);
                            triggerConnected = true;
                        } else updateRssi(macAddress, shiftTagRssi);
                    } else {
                        String guardLog = ", " + macAddress + ", in Guard Time";
                        triggerConnected = false;
                    }
                    if (!triggerConnected) return;
                }

                // From here the tap is accepted and reported. Devices that are restricted,
                // advertise a registered value other than 1, or have an invalid search entry end
                // with status 818.
                reportDeviceInfo(macAddress, shiftTagRssi, false);
                BleAdvData advData = advertisementMap.get(macAddress);
                AdvertisementData searchDeviceData = searchDeviceMap.get(macAddress);
                if (BleGattServer.getInstance().isRestrictedDevice(macAddress)
                        || (advData != null && advData.registered != 1)
                        || (searchDeviceData != null && !searchDeviceData.valid)) {
                    if (listener != null) listener.onStatusChanged(818);
                    return;
                }

                try {
                    // Freshness check for every service except a9dd. time and storeUtcTime are
                    // both epoch seconds, so a record stored 20 or more seconds before this result
                    // stops here. Example: stored at 1000, a time of 1019 passes and 1020 returns.
                    // A missing or unreadable record also returns.
                    if (!uuid.equals("0000a9dd-0000-1000-8000-00805f9b34fb")) {
                        long otpTime = ByteUtil.toInt(deviceDataMap.get(macAddress).get("storeUtcTime"));
                        if (time - otpTime >= 20L) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The guard is tested again after the report. A guarded address ends with
                // listener.onFinish instead of a connection.
                if (CardGuard.getInstance().isGuarded(macAddress)) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }

                // Marks the connection attempt and passes the same time to onTick.
                lastScanAttempt = currentTime;
                SupremaAc.getInstance().onTick(lastScanAttempt);

                BluetoothDevice device = scanResult.getDevice(); // Bluetooth 장치 정보

                int uuidType = getUuidType(uuid);
                // Type 1 connects through connectFromScan, which sets the encryption type first.
                // For type 2, Airfob UUIDs load currentDevice from searchDeviceMap and fill its
                // scanData from queryString; without a search entry no connection is made.
                if (uuidType == 1) {
                    FileLogger.logVerbose(tag, LogUtil.concat("xpass connect, ", macAddress, ", ").append(System.currentTimeMillis()).toString());
                    connectFromScan(scanResult);
                } else if (uuidType == 2) {
                    FileLogger.logVerbose(tag, LogUtil.concat("airfob connect, ", macAddress, ", ").append(System.currentTimeMillis()).toString());
                    if (uuid.equals("0000af1a-0000-1000-8000-00805f9b34fb")
                        || uuid.equals("0000af1b-0000-1000-8000-00805f9b34fb")
                        || uuid.equals("0000ae1a-0000-1000-8000-00805f9b34fb")
                        || uuid.equals("0000ae1b-0000-1000-8000-00805f9b34fb")) { // Apb
                        isAirFob = true;
                        currentDevice = searchDeviceMap.get(macAddress);
                        if (currentDevice == null) return;
                        String codeText = currentDevice.codeText;
                        String cardId = currentDevice.cardIdText;
                        String scanData = SupremaAc.getInstance().queryString(codeText, cardId);
                        if (scanData != null && !scanData.isEmpty()) {
                            currentDevice.scanData = ByteUtil.toBytes(scanData);
                        }
                    } else {
                        isAirFob = false;
                    }
                    try {
                        doConnect(device, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    FileLogger.logInfo(tag, "Connect Device Type Known addr: " + macAddress);
                }
            }
        }
    }

    /**
     * BLE control command handling
     *
     * @param macAddress 장치 MAC 주소
     * @param value 수신된 데이터
     */
    public final void handleCharacteristicWrite(
            final String macAddress, byte[] value) {
        try {
            // value[1] is the default return code, so value needs at least two bytes. A shorter
            // frame throws into the catch, which logs it and leaves the connection open.
            byte returnCode = value[1];
            // A pending setup takes priority. Code 1 is reported as success, and that device is
            // disconnected through the GATT server by the address stored in extraData.
            if (pendingDevice != null) {
                boolean success = (returnCode == 1);
                resultCallback.onResult(success);
                BleGattServer.getInstance().disconnectDevice(pendingDevice.extraData);
                pendingDevice = null;
            } else {
                if (mode == SupremaAc.MODE_ADMIN) {
                    if (isAirFob) {
                        ApbRegisterHandler.getInstance().handleWriteWithAdminMode(value, currentDevice);
                        return;
                    }
                    // serialNum bytes are read as hexadecimal and turned into decimal text to find
                    // the keystore Device. Example: bytes 00 01 00 give "256".
                    long decimalSerial = Long.parseLong(ByteUtil.toHex((byte[]) AdvDataParser.getSubMap(deviceDataMap, macAddress).get("serialNum")), 16);
                    Device keyStoreDevice = BleGattServer.getInstance().findTargetDevice(String.valueOf(decimalSerial));
                    // During a removal, code 1 sets the selected device's status to 0 and any
                    // other code sets it to 1, and updateDeviceRegistration is told whether the
                    // code was 1. Outside a removal, a code other than 1 is only logged. Code 1
                    // stores status 1 and hands the whole frame to handleRegisterReturn.
                    if (SupremaAc.getInstance().getShouldRefresh() || returnCode != 1) {
                        if(SupremaAc.getInstance().getShouldRefresh()) {
                            final Device pending = SupremaAc.getInstance().getKeyStore().getSelectedDevice();
                            String log = "Received remove return: " + returnCode;
                            pending.setStatus(returnCode == 1 ? 0 : 1);
                            BleGattServer.getInstance().updateDeviceRegistration(pending, returnCode == 1);
                            String message = "unregister return: " + (returnCode == 1);
                        } else {
                            FileLogger.logInfo(tag, "removeState: " + SupremaAc.getInstance().getShouldRefresh() + " received return: " + returnCode);
                        }
                    } else {
                        keyStoreDevice.setStatus(returnCode);
                        BleGattServer.getInstance().handleRegisterReturn(keyStoreDevice, value, false);
                        String message = "register return: " + value;
                    }
                } else if (mode == 1) {
                    // Airfob frames in mode 1 take the code from value[0]. With a currentDevice,
                    // data-only frames return before the disconnect so the exchange continues.
                    // -125 carries four time bytes at 1..4, plus scanData from index 5 once the
                    // frame is 45 bytes or longer. Any other frame of 40 bytes or more is stored
                    // whole as scanData. -127 carries time bytes from index 1 to the end.
                    if (isAirFob) {
                        returnCode = value[0];
                        if (currentDevice != null) {
                            if (returnCode == -125) {
                                if (value.length > 5) currentDevice.timeBytes = Arrays.copyOfRange(value, 1, 5);
                                if (value.length >= 45) currentDevice.scanData = Arrays.copyOfRange(value, 5, value.length);
                                return;
                            }
                            if (value.length >= 40) {
                                currentDevice.scanData = value;
                                return;
                            } else if (returnCode == -127) {
                                currentDevice.timeBytes = Arrays.copyOfRange(value, 1, value.length);
                                return;
                            }
                        }
                        // Final Airfob result. For -128 the real code is value[1] and the battery
                        // value[7]; otherwise the battery is value[6]. The battery stays -1 when
                        // the frame is too short. Example: an eight-byte frame {-128, 1, ..., 77}
                        // gives code 1 and battery 77.
                        byte batteryLevel = -1;
                        if (returnCode == -128) {
                            returnCode = value[1];
                            if (value.length >= 8) batteryLevel = value[7];
                        } else {
                            if (value.length >= 7) batteryLevel = value[6];
                        }
                        String logMessage = "register APB: " + returnCode;
                        // The code is sent as a deviceReturnResult event, and BLE_RECEIVE_RESULT
                        // marks that a result arrived.
                        reportDeviceResult("deviceReturnResult", String.valueOf(returnCode));
                        bleStatusMap.put("BLE_RECEIVE_RESULT", 1);
                        if (AccessCardChecker.getCardType().equals("2")) {
                            AppLogger.getInstance().addBatteryLog(returnCode, batteryLevel);
                        }
                    } else {
                        returnCode = value[1];
                        reportDeviceResult("deviceReturnResult", String.valueOf(returnCode));
                        bleStatusMap.put("BLE_RECEIVE_RESULT", 1);
                        if (AccessCardChecker.getCardType().equals("2")) {
                            AppLogger.getInstance().addErrorCode(returnCode);
                        }
                    }
                    // Codes 80, 1 and 13 go to onProgress, and any other code goes to
                    // onStatusChanged.
                    if (listener != null) {
                        if (returnCode != 80 && returnCode != 1 && returnCode != 13) {
                            listener.onStatusChanged(returnCode);
                        } else {
                            listener.onProgress(returnCode);
                        }
                    }
                }
            }
            // Reached after every complete result, including the pendingDevice path. It
            // disconnects and resets shared state through resetConnection.
            disconnectDevice();
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.error(e, LogUtil.begin("onCharacteristicWriteRequest: "), tag);
        }
    }

    /**
     * Sends a one-entry map from type to msg as event kind 4 under the current login id.
     */
    public final void reportDeviceResult(String type, String msg) {
        String cardId = SupremaAc.getInstance().getLoginId();
        HashMap content = new HashMap<>();
        content.put(type, msg);
        SupremaAc.getInstance().sendEventMap(4, cardId, content);
    }

    /**
     * Builds the tap report. Stored bytes become hex text, and the serial becomes decimal through
     * ByteUtil.toInt. If any lookup fails, for example when no entry exists for the MAC, the
     * remaining fields stay empty strings, but the event is still sent with the RSSI and the
     * isManual flag.
     */
    public final void reportDeviceInfo(String macAddress, double rssi, boolean isManual) {
        String serviceUUID = "";
        String deviceType = "";
        String serial = "";
        String cardId = "";
        String userKeyData = "";
        HashMap<String, byte[]> target = null;
        try {
            target = deviceDataMap.get(macAddress);
            byte[] type = target.get("deviceType");
            byte[] serialBytes = target.get("serialNum");
            byte[] uuid = target.get("serviceUUID");
            deviceType = ByteUtil.toHexString(type);
            serial = Integer.valueOf(ByteUtil.toInt(serialBytes)).toString();
            serviceUUID = ByteUtil.toHexString(uuid);
            cardId = SupremaAc.getInstance().getLoginId();

            HashMap accessInfo = SupremaAc.getInstance().getCurrentUserMap();
            if (accessInfo != null) {
                Object userKey = accessInfo.get("userKey");
                userKeyData = StringUtils.asString(userKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap data = new HashMap<>();
        data.put("deviceRssi", "" + rssi);
        data.put("deviceType", deviceType);
        data.put("deviceSerial", serial);
        data.put("serviceUUID", serviceUUID);
        data.put("isManual", "" + isManual);
        data.put("userKey", "" + userKeyData);
        SupremaAc.getInstance().sendEventWithData(4, cardId, data);
    }

    // BLE 연결
    public final void connectDevice(BluetoothDevice bleDevice, boolean deviceNotFound) {
        // Adds GATT server services before opening the client link: a valid Airfob currentDevice
        // gets its own service, an invalid one the secondary service, and a non-Airfob connection
        // the primary service. Airfob without a currentDevice adds none.
        connectionStatus = ConnectionStatus.CONNECTING;
        if (isAirFob && currentDevice != null) {
            if (currentDevice.valid) {
                BleGattServer.getInstance().addDeviceService(currentDevice);
            } else {
                BleGattServer.getInstance().addSecondaryService();
            }
        } else if (!isAirFob) BleGattServer.getInstance().addPrimaryService();

        // The map is replaced rather than cleared, so each attempt starts with fresh progress
        // flags, and any holder of the previous map keeps the old values.
        bleStatusMap = new HashMap<>();
        bleStatusMap.put("BLE_CONNECTING", 1);
        bleStatusMap.put("BLE_CONNECTED", 0);
        bleStatusMap.put("BLE_RECEIVE_REQUEST", 0);
        bleStatusMap.put("BLE_SEND_DATA", 0);
        bleStatusMap.put("BLE_RECEIVE_RESULT", 0);
        bleStatusMap.put("BLE_DISCONNECTED", 0);
        bleStatusMap.put("ACCESS_LEVEL_STATUS", 0);
        bleStatusMap.put("ACCESS_LEVEL_STATUS2", 0);

        // Keeps the first device and flag of an attempt until resetConnection.
        if (connectionInfo == null) {
            connectionInfo = new ConnectionInfo(bleDevice, deviceNotFound);
        }
        String serialNumber = getSerialNumber(bleDevice.getAddress());
        String log = LogUtil.begin("bleDoConnect ").append(serialNumber).toString();

        // Fragments left by an earlier connection are dropped, so handleToMWrite reassembles only
        // this connection's commands.
        pendingData.clear();
        BleConnector bleConnection = new BleConnector();
        bleConnection.connectDevice(bleDevice, context, gattCallback);
        this.bleConnection = bleConnection;
        // With deviceNotFound the new GATT handle is also given to the GATT server.
        if (deviceNotFound && this.bleConnection != null) {
            BleGattServer.getInstance().setGattDevice(this.bleConnection.getGatt());
        }
    }

    /**
     * 접근 권한 확인 후 BLE 연결
     *
     * @param device 연결할 BluetoothDevice 객체
     * @param isTagFailed connectDevice 에 전달되는 값
     */
    public final void doConnect(final BluetoothDevice device, final boolean isTagFailed) {
        // Clearing the read count makes the first read of this connection get the auth response
        // again.
        String macAddress = device.getAddress();
        readCounts.remove(macAddress);
        // A guarded address is refused unless an attempt is already under way, that is while
        // connectionInfo is set.
        if (CardGuard.getInstance().isGuarded(macAddress) && connectionInfo == null) {
            FileLogger.logInfo(tag, "in Guard Time,reject connect request");
            return;
        }
        CardGuard cardGuard = CardGuard.getInstance();
        // Every attempt past this point starts a guard: the advertised deviceGuardTime in seconds,
        // or else 15000 ms in admin mode and 5000 ms otherwise. Example: a deviceGuardTime of 8
        // gives 8000 ms.
        int defaultGuardTime = mode == SupremaAc.MODE_ADMIN ? 15000 : 5000;
        BleAdvData advData = advertisementMap.get(macAddress);
        cardGuard.scheduleRelease(advData != null ? advData.deviceGuardTime * 1000 : defaultGuardTime, macAddress);
        // Mode 1 needs an authenticated session, and otherwise reports -1. Any other mode connects
        // at once.
        if (mode == 1) {
            if (SupremaAc.getInstance().isAuthenticated()) {
                String cardType = AccessCardChecker.getCardType();
                boolean checkAccessLevel = false;
                String serial = "";
                // For card type 2 a card event with the device type and decimal serial is reported
                // before the check. A failure here is only logged and does not stop the
                // connection.
                if (cardType != null && cardType.equals("2")) {
                    try {
                        byte[] serialBytes = deviceDataMap.get(macAddress).get("serialNum");
                        String serialText = serialBytes != null ? String.valueOf(Long.parseLong(ByteUtil.toHex(serialBytes), 16)) : "";
                        // The type falls back to {-1, 1} when the inner lookup throws.
                        byte[] deviceType = new byte[2];
                        try {
                            deviceType = deviceDataMap.get(macAddress).get("deviceType");
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceType[0] = -1;
                            deviceType[1] = 1;
                        }
                        String deviceTypeText = ByteUtil.toHex(deviceType);
                        String loginId = SupremaAc.getInstance().getLoginId();
                        HashMap cardInfo = CardRepository.getInstance().loadRecordKind0(loginId);
                        if (cardInfo != null) {
                            String cardId = StringUtils.asString(cardInfo.get("cardId"));
                            CardGuard.getInstance().reportCardEvent(cardId, deviceTypeText, serialText);
                        }
                    } catch (Exception e) {
                        FileLogger.logInfo(tag, "Make Db Fail for server Upload");
                    }
                }
                // Status 1 connects. Any other status disconnects, reports the status and starts
                // the 3000 ms broadcast cooldown through lastActionTime.
                AccessCheckCallback accessCallback = new AccessCheckCallback() {
                    @Override
                    public void onAccessResult(int status) {
                        if (status == 1) {
                            connectDevice(device, isTagFailed);
                        } else {
                            disconnectDevice();
                            if (listener != null) {
                                listener.onStatusChanged(status);
                            }
                            lastActionTime = System.currentTimeMillis();
                        }
                    }
                };
                // deviceDataMap must hold this MAC here. serial stays "" when serialNum is absent.
                byte[] serialBytes = deviceDataMap.get(macAddress).get("serialNum");
                if (serialBytes != null) {
                    serial = String.valueOf(Long.parseLong(ByteUtil.toHex(serialBytes), 16));
                }
                String currentCardType = AccessCardChecker.getCardType();
                long serverTime = ServerTimeSync.getInstance().getServerTimeMillis();
                // A grace-time result other than 1 is final and is passed to the callback at once.
                // For card type 2 it is also logged as an error code.
                int connectable = AccessCardChecker.checkGraceTime();
                if (connectable != 1) {
                    accessCallback.onAccessResult(connectable);
                    if (currentCardType.equals("2")) {
                        AppLogger.getInstance().addErrorCode(connectable);
                    }
                } else {
                    try {
                        HashMap<String, byte[]> deviceData = deviceDataMap.get(macAddress);
                        if (deviceData != null) {
                            byte[] reserved = deviceData.get("reserved");
                            // When the reserved bytes equal codeOneB, the local access
                            // list must allow this serial; otherwise the level is 814, without the
                            // time-based check.
                            checkAccessLevel = Arrays.equals(ApiConstants.codeOneB, reserved);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int accessLevel;
                    if (checkAccessLevel) {
                        String cardKey = CardRepository.getInstance().lastUsedCard;
                        if (AccessLevelManager.getInstance().checkMatch(serial, cardKey)) {
                            accessLevel = AccessCardChecker.checkAccess(serverTime, serial);
                        } else {
                            accessLevel = 814;
                        }
                    } else {
                        accessLevel = AccessCardChecker.checkAccess(serverTime, serial);
                    }
                    String log = "BleDoConnect check connectable : " + connectable + ", " + accessLevel;
                    bleStatusMap.put("ACCESS_LEVEL_STATUS", accessLevel);
                    // Only a local level of 1 connects directly. Any other level goes to the
                    // server, and AccessLevelListener receives the local level, card type and
                    // callback to finish the decision.
                    if (accessLevel == 1) {
                        accessCallback.onAccessResult(accessLevel);
                    } else {
                        RestApiRequest.getInstance().getAccessPermission(serial, new AccessLevelListener(this, accessLevel, currentCardType, accessCallback));
                    }
                }
            } else {
                disconnectDevice();
                if (listener != null) {
                    listener.onStatusChanged(-1);
                }
            }
        } else {
            connectDevice(device, isTagFailed);
        }
    }

    /**
     * BLE 연결 처리
     *
     * @param device 연결할 BluetoothDevice 객체
     * @param requestId Read 요청 ID
     * @param offset Read 요청 파라미터 offset
     * @param characteristic 요청 된 characteristic
     */
    public final void handleCharacteristicRead(
            BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        // In mode 1 an Airfob exchange (currentDevice set) hands the request to handleTagging.
        // Otherwise the first read of a connection gets the auth response, and later reads get
        // pendingResponse once or else the serial number.
        String macAddress = device.getAddress();
        try {
            HashMap<String, byte[]> accessData = deviceDataMap.get(macAddress);
            String readLog = "connection to read time: " + device.getAddress();
            String modeLog = "mode : "+mode+"char read request: "+(System.currentTimeMillis()-lastCharReadTime);

            if (mode == 1) {
                if (currentDevice != null) {
                    String data = "onCharacteristicReadRequest USER APB serial:" + currentDevice.scanData;
                    DeviceCharacteristic target = new DeviceCharacteristic(device, requestId, offset, characteristic);
                    currentDevice.target = target;
                    ApbRegisterHandler.getInstance().handleTagging(accessData, currentDevice);
                } else {
                    // Example: read 1 gives the auth response and sets the count to 1; read 2
                    // gives pendingResponse if one is set, otherwise the serial number; later
                    // reads behave like read 2, since the count stays at 1.
                    Integer count = readCounts.get(device.getAddress());
                    if (count == null || count.intValue() == 0) {
                        readCounts.put(device.getAddress(), 1);
                        BleGattServer.getInstance().sendAuthResponse(device, accessData, requestId, offset, characteristic);
                    } else if (count.intValue() > 0) {
                        if (pendingResponse != null && pendingResponse.length > 0) {
                            BleGattServer.getInstance().sendValueResponse(device, pendingResponse, requestId, offset, characteristic);
                            pendingResponse = null;
                        }
                        else {
                            BleGattServer.getInstance().sendSerialNumberResponse(device, accessData, requestId, offset, characteristic);
                        }
                    }
                }
                // Starts the 3000 ms cooldown in handleBroadcastDevice.
                lastActionTime = System.currentTimeMillis();
            } else if (mode == SupremaAc.MODE_ADMIN) {
                // Admin mode sends Airfob reads through handleReadRequest and all others to
                // sendAdminReadResponse.
                if (isAirFob) {
                    if (currentDevice != null) {
                        DeviceCharacteristic target = new DeviceCharacteristic(device, requestId, offset, characteristic);
                        currentDevice.target = target;
                        ApbRegisterHandler.getInstance().handleReadRequest(currentDevice);
                    }
                } else {
                    BleGattServer.getInstance().sendAdminReadResponse(device, accessData, requestId, offset, characteristic);
                }
            } else {
                // In other modes only a pending setup device with site data is answered.
                if (pendingDevice != null && pendingDevice.site != null) {
                    BleGattServer.getInstance().sendAdminReadResponseWithKey(
                            device, accessData, pendingDevice.site, requestId, offset, characteristic
                    );
                }
            }
        // Set after any branch that did not throw, including branches that sent nothing.
        bleStatusMap.put("BLE_SEND_DATA", 1);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BLE 데이터 처리
     *
     * @param device BluetoothDevice
     * @param macAddress 장치 MAC 주소
     * @param value 수신된 데이터
     */
    public final void handleToMWrite(
            BluetoothDevice device,
            String macAddress, byte[] value) {
        try {
            int ackSubKey = 0; // sub-key for success and failure
            // ff01 ends the session: the device is disconnected by address and nothing is stored.
            if (StringUtils.toHex(value).equals("ff01")) {
                BleGattServer.getInstance().disconnectDevice(macAddress); // disconnect the device
            } else {
                // Byte 0 is the command key, bytes 1-2 a marker and the rest payload, so value
                // needs at least three bytes. Payloads are appended per key in pendingData, so one
                // command can span several writes. Only a frame whose marker equals pairNegTwo
                // closes the command and triggers processing.
                byte[] reserveValue = Arrays.copyOfRange(value, 0, 1);
                String key = StringUtils.toHex(reserveValue);
                byte[] mainKey = Arrays.copyOfRange(value, 1, 3);
                byte[] datas = Arrays.copyOfRange(value, 3, value.length);
                byte[] currentData = pendingData.containsKey(key) ? pendingData.get(key) : new byte[0];
                byte[] responseData = StringUtils.concat(new byte[][]{currentData, datas});
                pendingData.put(key, responseData);
                byte[] finishValue;
                byte[] tempData;
                if (Arrays.equals(mainKey, ApiConstants.pairNegTwo)) {
                    // The last two bytes of the assembled data are its checksum, and tempData is
                    // the data before them. With fewer than two bytes, tempData is the whole
                    // buffer.
                    int suffixLength = 2;
                    tempData = responseData;

                    if (responseData.length >= suffixLength) {
                        tempData = Arrays.copyOfRange(responseData, 0, responseData.length - suffixLength);
                    }
                    // code89 is answered without a checksum check: 1 in mode 1 when a card is
                    // registered, else 0.
                    if (Arrays.equals(reserveValue, ApiConstants.code89)) {
                        if (mode == 1 && BleGattServer.getInstance().hasRegisteredCard()) {
                            finishValue = ByteUtil.concat(new byte[][]{reserveValue, {1}});
                        } else {
                            finishValue = ByteUtil.concat(new byte[][]{reserveValue, {0}});
                        }
                    } else if (Arrays.equals(reserveValue, ApiConstants.code102)) {
                        // code102 disconnects without a reply.
                        BleGattServer.getInstance().disconnectDevice(macAddress);
                        return;
                    } else if (StringUtils.checkChecksum(Arrays.copyOfRange(responseData, responseData.length - suffixLength, responseData.length), tempData)) {
                        if (Arrays.equals(reserveValue, ApiConstants.code96)) {
                            // code96: the first four bytes give seconds. A positive value extends
                            // the connection timeout and restarts the guard for the same time, for
                            // example 30 seconds gives 30000 ms for both.
                            // removeCallbacksAndMessages(null) drops every pending callback on the
                            // guard handler, including releases for other addresses. A zero or
                            // negative value, or no connection, replies with the bare key.
                            byte[] timeBytes = Arrays.copyOfRange(tempData, 0, 4);
                            int timeValue = StringUtils.bytesToInt(timeBytes);
                            if (timeValue > 0 && bleConnection != null) {
                                int timeoutDuration = timeValue * 1000;
                                bleConnection.startTimeoutWithCallback(
                                        timeoutDuration,
                                        new BleConnector.ConnectCallback() {}
                                );
                                CardGuard cardGuard = CardGuard.getInstance();
                                Handler releaseHandler = cardGuard.handler;
                                if (releaseHandler != null) {
                                    releaseHandler.removeCallbacksAndMessages(null);
                                }
                                cardGuard.scheduleRelease(timeoutDuration, macAddress);
                                finishValue = ByteUtil.concat(new byte[][]{reserveValue, {1}});
                                ackSubKey = 1;
                            } else {
                                finishValue = reserveValue;
                            }
                        } else if (Arrays.equals(reserveValue, ApiConstants.code97)) {
                            // code97 is acknowledged with 1 whatever bytes 1..4 contain.
                            byte[] authTimeBytes = Arrays.copyOfRange(tempData, 1, 5);
                            finishValue = ByteUtil.concat(new byte[][]{reserveValue, {1}});
                        } else if (Arrays.equals(reserveValue, ApiConstants.code100)) {
                            // code100 replies with the result of verifyResponse as the sub-key,
                            // and the listener receives the same value.
                            byte[] publicKeyChallenge = Arrays.copyOfRange(tempData, 0, responseData.length - suffixLength);
                            ackSubKey = BleGattServer.getInstance().verifyResponse(publicKeyChallenge);
                            finishValue = ByteUtil.concat(new byte[][]{reserveValue, {(byte) ackSubKey}});
                        } else if (Arrays.equals(reserveValue, ApiConstants.code99)) {
                            // code99 layout: bytes 6..9 are the template time, byte 11 the packet
                            // count, and 7-byte packets follow from offset 12. Example: packet 0
                            // spans 12..18 and packet 1 spans 19..25. A packet that fails to parse
                            // is logged and skipped. The reply goes through notifyRegisterData.
                            ArrayList<Packet> parsedPackets = new ArrayList<>();
                            byte[] templateTime = Arrays.copyOfRange(tempData, 6, 10);
                            byte packetCount = tempData[11];
                            for (int i = 0; i < packetCount; i++) {
                                try {
                                    Packet.getHeaderSize();
                                    byte[] packetPayload = Arrays.copyOfRange(tempData, i * 7 + 12, (i + 1) * 7 + 12);
                                    parsedPackets.add(new Packet(packetPayload));
                                } catch (Exception e) {
                                    FileLogger.logInfo(tag, "Failed to parse template info" + e.getMessage());
                                }
                            }
                            HashMap<String, byte[]> accessData = deviceDataMap.get(macAddress);
                            BleGattServer.getInstance().prepareRegisterPackets(parsedPackets, templateTime, accessData, defaultFlags);
                            BleGattServer.getInstance().notifyRegisterData(device);
                            // This path replies through notifyRegisterData rather than
                            // sendNotification and does not notify the listener.
                            return;
                        } else {
                            finishValue = reserveValue;
                        }
                    } else {
                        finishValue = ByteUtil.concat(new byte[][]{reserveValue, {2}}); // check sum value is incorrect.
                    }
                    // Each key's buffer restarts after a reply sent here. The ack is the key
                    // followed by one sub-key byte, or the bare key where chosen above.
                    pendingData.clear();
                    BleGattServer.getInstance().sendNotification(device, finishValue);
                    // ackSubKey is 1 only for an accepted code96, the verify result for code100,
                    // and 0 otherwise.
                    if (listener != null) listener.onDataReceived(reserveValue, ackSubKey);
                }
            }
        } catch (Exception e) {
            LogUtil.error(e, LogUtil.begin("onCharacteristicToMWriteRequest: "), tag);
        }
    }

    /**
     * 광고 데이터를 장치 데이터 맵에 저장
     *
     * @param macAddress 장치 MAC 주소
     * @param advData 광고 데이터
     */
    public final void storeAdvertisementData(String macAddress, BleAdvData advData) {
        // Replaces the MAC's entry with the fields of a parsed advertisement. storeUtcTime is the
        // current epoch seconds stored as an int, and handleBroadcastDevice's 20-second freshness
        // test reads it. reserved is not written here.
        HashMap deviceData = new HashMap<>();
        deviceData.put("serviceUUID", advData.serviceUuid);
        deviceData.put("deviceType", advData.vendorId);
        deviceData.put("serialNum", ByteUtil.toBytes(advData.mac));
        deviceData.put("utc", advData.otp);
        int utcTime = (int)(System.currentTimeMillis() / 1000);
        deviceData.put("storeUtcTime", ByteUtil.intToBytes(utcTime));
        // The same embedded key is decoded on every call and stored for every device.
        String publicKey = "tsVmYsccpY5otjcz8IFbxVLBfq8Abdybd//8FH/erfoGJa3PoYhxTA==";
        deviceData.put("publicKey", Base64.decode(publicKey, Base64.DEFAULT));
        deviceData.put("registered", ByteUtil.toBytes(advData.registered));
        deviceDataMap.put(macAddress, deviceData);
    }

    /**
     * Same role for Airfob search results: deviceType is always the bytes of "A002", serialNum is
     * the card id, registered is 1 or 0 from valid, and random holds the search time bytes.
     */
    public final void storeSearchData(String macAddress, AdvertisementData searchData) {
        HashMap deviceData = new HashMap<>();
        deviceData.put("serviceUUID", searchData.serviceUuid);
        deviceData.put("deviceType", ByteUtil.toBytes("A002"));
        deviceData.put("serialNum", searchData.cardId);
        int utcTime = (int)(System.currentTimeMillis() / 1000);
        deviceData.put("storeUtcTime", ByteUtil.intToBytes(utcTime));
        deviceData.put("registered", ByteUtil.toBytes(searchData.valid ? 1 : 0));
        deviceData.put("random", searchData.timeBytes);
        deviceDataMap.put(macAddress, deviceData);
    }

    /**
     * Starts a device-type change in admin mode. currentDevice becomes the device's search entry,
     * marked SET_DEVICE_TYPE, so handleDeviceFound connects it when it is seen. After 10000 ms on
     * the main looper the setup fails with false unless currentDevice was cleared in the meantime.
     * If device.keyStore is null, the catch reports false at once.
     */
    public void startSetup(Device device, ResultCallback resultCallback) {
        try {
            this.resultCallback = resultCallback;
            currentDevice = device.keyStore;
            currentDevice.state = AdvertisementData.CardOperation.SET_DEVICE_TYPE;
            setMode(SupremaAc.MODE_ADMIN);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  if (currentDevice != null) finishResult(false);
                    }
                }, 10000L);
        } catch (Exception e) {
            finishResult(false);
        }
    }

    /**
     * Starts a tag-failed connection; exceptions from doConnect are printed and dropped.
     */
    public final void connectDevice(BluetoothDevice device) {
        try {
            doConnect(device, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAirFob is set for this attempt. For Airfob a fresh AdvertisementData in REGISTER_START is
     * built from the device; otherwise currentDevice is left as it is.
     */
    public void startRegisterConnect(Device device, boolean deviceNotFound, boolean isAirFob) {
        try {
            this.isAirFob = isAirFob;
            if (isAirFob) {
                currentDevice = new AdvertisementData(device);
                currentDevice.state = AdvertisementData.CardOperation.REGISTER_START;
            }
            doConnect(device.bluetoothDevice, deviceNotFound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The encryption type is taken from this result before doConnect, called with isTagFailed
     * false.
     */
    public final void connectFromScan(ScanResult scanResult) {
        try {
            GattManager.getInstance().setEncryptType(scanResult);
            doConnect(scanResult.getDevice(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 스캔 레코드의 제조사 데이터로 검색 장치 생성
     *
     * @param result 스캔 결과
     * @param adjustedRssi RSSI 값
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void handleSearchResult(ScanResult result, double adjustedRssi) {
        try {
            // Walks the raw record as length-type-data structures: i points at a type byte, and
            // the byte before it is the structure's length including the type. The loop stops at
            // 62 bytes, a legacy advertisement plus scan response. Only type 0xFF (-1,
            // manufacturer specific) is kept, and a later one replaces an earlier one. Example: 05
            // FF AA BB CC DD gives AA BB CC DD.
            byte[] scanBytes = result.getScanRecord().getBytes();
            byte[] scanData = null;
            try {
                int length = scanBytes.length;
                int i = 1;
                while (i < 62 && i < length) {
                    byte adType = scanBytes[i];
                    int packetLength = scanBytes[i - 1] & 0xFF;
                    if (adType == 3 || adType == -1 || adType == 9 || adType == 22) {
                        if (adType == -1) scanData = Arrays.copyOfRange(scanBytes, i + 1, i + packetLength);
                    }
                    i = i + packetLength + 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without manufacturer data nothing is stored. The entry is keyed by MAC in
            // searchDeviceMap and mirrored into deviceDataMap, and its label keeps the first
            // service UUID.
            if (scanData == null) return;
            String serviceUuid = result.getScanRecord().getServiceUuids().get(0).toString();
            AdvertisementData advertisementData = new AdvertisementData(result.getDevice(), (int) adjustedRssi, scanData);
            advertisementData.label = serviceUuid;
            searchDeviceMap.put(result.getDevice().getAddress(), advertisementData);
            storeSearchData(result.getDevice().getAddress(), advertisementData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 장치 정보로 검색 장치 데이터 생성
     *
     * @param device 대상 장치
     * @return 검색 장치 데이터
     */
    public final AdvertisementData buildSearchDevice(Device device) {
        // The result is marked valid and takes rawData as its time bytes. When searchDeviceMap has
        // an entry for device.extraData, its codeText, its codeText parsed as rawCode and its
        // statusByte are copied, and isNewVersion is statusByte >= 3. A non-numeric codeText is
        // logged and the copy stops before statusByte.
        AdvertisementData searchDevice = new AdvertisementData(device);
        searchDevice.valid = true;
        searchDevice.timeBytes = device.rawData;
        try {
            AdvertisementData foundDevice = searchDeviceMap.get(device.extraData);
            if (foundDevice != null) {
                searchDevice.codeText = foundDevice.codeText;
                String codeText = searchDevice.codeText;
                if (codeText != null) {
                    searchDevice.rawCode = Integer.parseInt(codeText);
                }
                searchDevice.statusByte = foundDevice.statusByte;
                searchDevice.isNewVersion = searchDevice.statusByte >= 3;
            }
        } catch (Exception e) {
            LogUtil.error(e, LogUtil.begin("Failed to get search device "), tag);
        }
        return searchDevice;
    }

    /**
     * 스캔 결과 처리
     *
     * @param result 스캔 결과
     */
    public final void handleScanResult(ScanResult result) {
        try {
            // Results are ignored entirely while the connection status is busy.
            if (ConnectionStatus.isBusy(connectionStatus)) {
                return;
            }
            String macAddress = result.getDevice().getAddress();
            // Each result is recorded and reported as scan state 1 before any filtering.
            storeScanRecord(result);
            if (CardStore.getInstance().isBleEnabled()) {
                notifyScanState(1);
            }
            double rssi = result.getRssi();
            // Readings above -15 or below -90 dBm are discarded.
            if (rssi > -15.0 || rssi < -90.0) {
                return;
            }
            // Per-MAC throttle: a result is accepted only more than 100 ms after the last accepted
            // one, and only accepted results move the timestamp. Example: after one accepted at
            // 1000, results at 1050 and 1100 are dropped and one at 1101 is accepted. A gap over
            // 1000 ms also clears the RSSI history.
            long currentTime = System.currentTimeMillis();
            Long lastSeen = lastSeenTimes.get(macAddress);
            boolean accepted;
            if (lastSeen != null) {
                long lastSeenTime = lastSeen;
                accepted = 100L + lastSeenTime < currentTime;
                if (currentTime - lastSeenTime > 1000L) {
                    rssiHistory.remove(macAddress);
                }
            } else {
                accepted = true;
            }
            if (accepted) {
                lastSeenTimes.put(macAddress, currentTime);
            }
            if (!accepted) {
                return;
            }
            // Results without service UUIDs or manufacturer data are ignored. Only the first
            // service UUID is used below.
            if (result.getDevice() != null && result.getScanRecord() != null
                    && result.getScanRecord().getBytes() != null && result.getScanRecord().getServiceUuids() != null
                    && result.getScanRecord().getManufacturerSpecificData() != null) {
                String scanRecordHex = ByteUtil.toHex(result.getScanRecord().getBytes());
                String serviceUuid = result.getScanRecord().getServiceUuids().get(0).toString();
                // afbb is the service that startAdvertising announces. Its device name reaches
                // onCardIdRead at most once per 10000 ms per MAC, and the result is not routed
                // further. listener must be set for this branch.
                if (serviceUuid.contains("0000afbb-0000-1000-8000-00805f9b34fb")) {
                    String deviceName = result.getScanRecord().getDeviceName();
                    long now = System.currentTimeMillis();
                    Long lastAdvertise = lastAdvertiseTimes.get(macAddress);
                    boolean notifyName;
                    if (deviceName != null && !deviceName.isEmpty() && (lastAdvertise == null || now - lastAdvertise > 10000L)) {
                        lastAdvertiseTimes.put(macAddress, now);
                        notifyName = true;
                    } else {
                        notifyName = false;
                    }
                    if (notifyName) {
                        listener.onCardIdRead(deviceName);
                    }
                    return;
                }
                // af0b and a004 advertisements are parsed into advertisementMap and deviceDataMap.
                // The four Airfob-style UUIDs go through handleSearchResult. Everything else is
                // parsed by ScanRecordParser on the current thread.
                if (!serviceUuid.contains("0000af0b-0000-1000-8000-00805f9b34fb")
                        && !serviceUuid.contains("0000a004-0000-1000-8000-00805f9b34fb")) {
                    if (!serviceUuid.equals("0000af1a-0000-1000-8000-00805f9b34fb")
                            && !serviceUuid.equals("0000af1b-0000-1000-8000-00805f9b34fb")
                            && !serviceUuid.equals("0000ae1a-0000-1000-8000-00805f9b34fb")
                            && !serviceUuid.equals("0000ae1b-0000-1000-8000-00805f9b34fb")) {
                        // 현재 스레드에서 바로 실행됨
                        new Thread(new ScanRecordParser(this, scanRecordHex, macAddress)).run();
                    } else {
                        handleSearchResult(result, rssi);
                        AdvertisementData searchDevice = searchDeviceMap.get(macAddress);
                        if (searchDevice != null) {
                            // A search entry refreshes the time bytes of an in-progress
                            // currentDevice with the same card id. Only entries whose header
                            // starts with hex a0 go on to routing. When no entry exists for the
                            // MAC, routing continues.
                            if (currentDevice != null && currentDevice.cardIdText.equals(searchDevice.cardIdText)) {
                                currentDevice.timeBytes = searchDevice.timeBytes;
                            }
                            String prefix;
                            try {
                                prefix = StringUtils.toHex(searchDevice.header).substring(0, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                prefix = "";
                            }
                            if (!"a0".equals(prefix)) {
                                return;
                            }
                        }
                    }
                } else {
                    try {
                        String deviceAddress = result.getDevice().getAddress();
                        byte[] bytes = result.getScanRecord().getBytes();
                        BleAdvData advData = new BleAdvData(bytes);
                        advertisementMap.put(deviceAddress, advData);
                        storeAdvertisementData(deviceAddress, advData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // f001 readings get 18 added before routing. Example: -70 becomes -52.
                if (serviceUuid.equals("0000f001-0000-1000-8000-00805f9b34fb")) {
                    rssi += 18.0;
                    String log = "Partner device: " + macAddress + " rssi: " + rssi;
                }
                // Every service except feed is recorded in the GATT server's permissionMap under
                // its MAC.
                if (!serviceUuid.equals("0000feed-0000-1000-8000-00805f9b34fb")) {
                    BleGattServer.getInstance().permissionMap.put(macAddress, serviceUuid);
                }
                // Epoch seconds, the same unit as storeUtcTime.
                long seconds = System.currentTimeMillis() / 1000L;
                if (mode == 1) {
                    handleBroadcastDevice(macAddress, serviceUuid, rssi, seconds, result);
                } else if (mode == SupremaAc.MODE_ADMIN) {
                    handleDeviceFound(serviceUuid, result);
                }
            }
        } catch (Exception e) {
            // A failure in one result is logged and does not affect later results.
            FileLogger.logInfo(tag, LogUtil.begin("scanResult Handle Error (1056): ").append(e.toString()).toString());
        }
    }

    public void resetConnection() {
        // A registration or UUID-setting operation still in currentDevice becomes the selected
        // keystore device with refresh on, so handleDeviceFound takes its refresh branch for it on
        // later admin scans.
        if (currentDevice != null) {
            if (currentDevice.state.equals(AdvertisementData.CardOperation.REGISTER) || currentDevice.state.equals(AdvertisementData.CardOperation.SET_UUID)) {
                Device registeredDevice = BleGattServer.getInstance().toDeviceInfo(currentDevice);
                SupremaAc.getInstance().setShouldRefresh(true);
                SupremaAc.getInstance().getKeyStore().setSelectedDevice(registeredDevice);
            }
        }
        // Connection fields return to READY, and the 3000 ms cooldown starts.
        connectionStatus = ConnectionStatus.READY;
        connectionInfo = null;
        bleConnection = null;
        currentDevice = null;
        isAirFob = false;
        lastActionTime = System.currentTimeMillis();
        // The GATT server is closed and nulled; restartGattServer must run before it can serve
        // again.
        BleGattServer bleGattServer = BleGattServer.getInstance();
        BluetoothGattServer gattServer = bleGattServer.gattServer;
        if (gattServer != null) {
            gattServer.close();
            bleGattServer.gattServer = null;
        }
    }

    public boolean isScanAvailable() {
        try {
            boolean isGPSEnabled;
            // Location counts as on through isLocationEnabled from Android P, and otherwise
            // through either the GPS or the network provider. Without a context the exception path
            // returns false.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isGPSEnabled = lm.isLocationEnabled();
            } else {
                LocationManager locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                try {
                    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    e.printStackTrace();
                    isGPSEnabled = false;
                }
            }
            return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() && isGPSEnabled
                    && hasPermissions();
        } catch (Exception e) {
            LogUtil.error(e, LogUtil.begin(""), tag);
        }
        return false;
    }

    public void stopAdvertising() {
        try {
            // Needs the callback from initialize and, from Android S, BLUETOOTH_ADVERTISE;
            // otherwise it does nothing.
            if (advertiseCallback == null || context == null
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED))
                return;
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
            advertising = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAdvertising(String name, String value) {
        try {
            if (context == null
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED))
                return;
            if (advertiseCallback == null) return;
            BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
            // The adapter's name becomes "name,value" and is included in a non-connectable,
            // low-latency, high-power advertisement under the afbb service, whose names
            // handleScanResult forwards to onCardIdRead. Renaming the adapter changes the name
            // every peer sees.
            String deviceName = name + "," + value;
            BluetoothAdapter.getDefaultAdapter().setName(deviceName);
            advertiser.startAdvertising(new AdvertiseSettings.Builder()
                            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                            .setConnectable(false).build(),
                    new AdvertiseData.Builder().setIncludeDeviceName(true)
                            .addServiceUuid(ParcelUuid.fromString("0000afbb-0000-1000-8000-00805f9b34fb")).build(),
                    advertiseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manual connect to the candidate tracked by handleBroadcastDevice. Returns true when an
     * unguarded candidate under 3000 ms old exists, even if its type leads to no connection.
     */
    public boolean connectNearestDevice() {
        String macAddress = null;
        try {
            // With no candidate yet, the address stays null and is passed on as null.
            macAddress = nearestScanResult.getDevice().getAddress();
        } catch (Exception e) {
            String error = e.toString();
        }

        if (BleGattServer.getInstance().isRestrictedDevice(macAddress)) {
            if (listener != null) listener.onStatusChanged(818);
            return false;
        }

        long currentTime = System.currentTimeMillis();
        lastScanAttempt = currentTime;

        if (!CardGuard.getInstance().isGuarded(macAddress)) {
            if (nearestFoundTime > 0 && currentTime - nearestFoundTime < 3000) {
                // An Airfob candidate prepares currentDevice and its scanData the same way
                // handleBroadcastDevice does.
                isAirFob = nearestServiceUuid.equals("0000af1a-0000-1000-8000-00805f9b34fb")
                        || nearestServiceUuid.equals("0000af1b-0000-1000-8000-00805f9b34fb")
                        || nearestServiceUuid.equals("0000ae1a-0000-1000-8000-00805f9b34fb")
                        || nearestServiceUuid.equals("0000ae1b-0000-1000-8000-00805f9b34fb");
                if (isAirFob) {
                    currentDevice = searchDeviceMap.get(macAddress);
                    if (currentDevice != null) {
                        String codeText = currentDevice.codeText;
                        String cardId = currentDevice.cardIdText;
                        String scanData = SupremaAc.getInstance().queryString(codeText, cardId);
                        if (scanData != null && !scanData.isEmpty()) {
                            currentDevice.scanData = ByteUtil.toBytes(scanData);
                        }
                    }
                }
                long seconds = nearestFoundTime / 1000;
                ScanResult scanResult = nearestScanResult;
                String ble = nearestDevice.getAddress();
                String uuid = nearestServiceUuid;
                // Reported with isManual true and the raw RSSI of the result rather than the
                // shifted value.
                reportDeviceInfo(ble, scanResult.getRssi(), true);
                FileLogger.logVerbose(tag, LogUtil.concat("Nearest connect, ", ble, ", ").append(System.currentTimeMillis()).toString());
                BluetoothDevice device = scanResult.getDevice(); // Bluetooth 장치 정보
                int uuidType = getUuidType(uuid);
                if (uuidType == 1) {
                    connectFromScan(scanResult);
                } else if (uuidType == 2) {
                    connectDeviceSafely(device);
                }
                return true;
            }
            return false;
        } else return false;
    }

    public final void connectDeviceSafely(BluetoothDevice device) {
        try {
            doConnect(device, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScanFromAlarm() {
        // Run every 3000 ms by the scan checker. With stored card ids: if no recent results,
        // result code 0 and, unless an attempt is under way, scan state 0; if results arrive, code
        // 2 and scan state 1 while BLE is enabled. Without card ids, code 3. listener must be set,
        // and failures are silent.
        LogUtil.begin("startScanFromAlarm start scan isScanWorked : ").append(scanWorked).toString();
        try {
            int errorCode;
            String[] credentials = CardRepository.getInstance().listCardIds();
            if(credentials.length > 0) {
                if(!scanWorked) {
                    errorCode = 0;
                    listener.onResultCode(errorCode);
                    if (connectionInfo != null) {
                        return;
                    }
                    notifyScanState(errorCode);
                    return;
                }
                listener.onResultCode(2);
                if(!CardStore.getInstance().isBleEnabled()) return;
                notifyScanState(1);
                return;
            } else {
                errorCode = 3;
            }
            listener.onResultCode(errorCode);
        } catch (Exception e) { }
    }

    public void startScanTimer()     {
        try {
            // The old scan and timer are stopped first. A cancelled Timer cannot schedule again,
            // so a new one is created below.
            stopScanning();
            if (scanTimer != null) scanTimer.cancel();
            scanTimer = null;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            // Runs at once and then every 10000 ms. Each run holds scanLock, records lastScanTime,
            // skips while busy or rate-limited, and otherwise restarts the scan.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        scanLock.lock();
                        lastScanTime = System.currentTimeMillis();
                        if (ConnectionStatus.isBusy(connectionStatus)) {
                            String msg = "### Skip scanning " + connectionStatus;
                            return;
                        }
                        if (!shouldSkipScan()) {
                            stopScanning();
                            startScan();
                            return;
                        }
                    }
                    finally {
                        scanLock.unlock();
                    }
                }
            };
            scanTimer = new Timer();
            scanTimer.schedule(task, 0, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean shouldSkipScan() {
        // Allows at most four scan starts in any 30000 ms. With four recorded, a start is skipped
        // while the oldest is at most 30000 ms old; otherwise the oldest is removed, making room
        // for the add in startScan, since the capacity-4 queue throws on add when full. Example:
        // starts at 0, 5, 10 and 15 s; at 20 s skip; at 31 s the 0 s entry goes.
        long currentTime = System.currentTimeMillis();
        if (scanStartTimes.size() == 4) {
            Long oldestStartTime = scanStartTimes.peek();
            long timeGap = currentTime - oldestStartTime;
            if (timeGap <= 30000L) {
                FileLogger.logInfo(tag, "!!! Skip too frequent scanning: " + timeGap);
                return true;
            }
            // Pop-out older
            scanStartTimes.remove();
        }
        return false;
    }

    /**
     * Needs a context, permissions and an enabled adapter. The start is recorded only after
     * BleScanner.startScan returns.
     */
    public void startScan() {
        try {
            if(context != null && hasPermissions()) {
                BluetoothManager bluetoothManager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    FileLogger.logInfo(tag, "adapter is null or not Enabled , adapter: " + adapter);
                    return;
                }
                // Uses the current mode and the shared scanCallback.
                BleScanner.getInstance().startScan(mode, scanCallback);
                scanStartTimes.add(System.currentTimeMillis());
            } else {
                String msg = "BLE Adapter : " + context + " permission: " + hasPermissions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopScanning() {
        // scanWorked stays false until the checker sees fresh results again.
        scanWorked = false;
        BleScanner.getInstance().stopScan();
        long currentTime = System.currentTimeMillis();
    }

    public void pauseScanning() {
        BleScanner.getInstance().enableAdapter();
    }

    public final boolean hasPermissions() {
        // From Android S all three Bluetooth permissions plus fine or coarse location are needed.
        // Before S, location alone is enough.
        if(context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        } else {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public final HashMap mergeDeviceData(HashMap merge, HashMap origin) {
        // Returns a new map with all of merge, then deviceType, serialNum, publicKey, utc,
        // storeUtcTime and reserved from origin wherever origin holds them non-null. Returns null
        // when merge is null, and needs a non-null origin otherwise.
        HashMap data = null;
        if(merge != null) {
            data = new HashMap<>();
            data.putAll(merge);
            if (origin.get("deviceType") != null) {
                data.put("deviceType", (byte[]) origin.get("deviceType"));
            }
            if (origin.get("serialNum") != null) {
                data.put("serialNum", (byte[]) origin.get("serialNum"));
            }
            if (origin.get("publicKey") != null) {
                data.put("publicKey", (byte[]) origin.get("publicKey"));
            }
            if (origin.get("utc") != null) {
                data.put("utc", (byte[]) origin.get("utc"));
            }
            if(origin.get("storeUtcTime") != null) {
                data.put("storeUtcTime", (byte[]) origin.get("storeUtcTime"));
            }
            if (origin.get("reserved") != null) {
                data.put("reserved", (byte[]) origin.get("reserved"));
            }
        }
        return data;
    }

    /**
     * 스캔 모드 설정
     * @param mode 모드 값 (2 가 아니면 savedMode 에도 저장)
     */
    public void setMode(int mode) {
        if (mode != 2) {
            savedMode = mode;
        }
        this.mode = mode;
    }

    public void setPendingAdmin(Device device) {
        // The first device wins; a second one is ignored until handleXpassAdmin clears the field.
        if (pendingAdminDevice != null) return;
        pendingAdminDevice = device;
    }

    public void finishResult(boolean success) {
        // The callback is read once and cleared together with currentDevice, so a second call
        // reports nothing.
        ResultCallback callback = resultCallback;
        if (callback != null) {
            callback.onResult(success);
        }
        resultCallback = null;
        currentDevice = null;
    }

    public void initialize(Context context) {
        try {
            // Repeated calls keep the first context and callbacks, but rebuild the GATT server,
            // service and alarm intent and try the checker threads again.
            if(this.context == null) {
                this.context = context;
            }

            if(scanCallback == null) {
                scanCallback = new ScanResultListener(this);
            }

            if (gattCallback == null) {
                gattCallback = new BleGattCallback(this);
            } else {
                boolean status = EnvConfig.isDev;
            }

            if (gattServerCallback == null) {
                gattServerCallback = new GattServerCallback(this);
            }

            if (advertiseCallback == null) {
                advertiseCallback = new AdvertiseListener(this);
            }

            // Loaded once; later changes are saved back by updateRssi and handleBroadcastDevice.
            if (rssiMap == null) rssiMap = CardStore.getInstance().getTriggerRssiList();

            BleGattServer.getInstance().initGattServer(this.context, gattServerCallback);
            GattManager.getInstance().createGattService();

            alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
            alarmIntent = new Intent(this.context, ScanAlarmReceiver.class);
            // From Android S a PendingIntent must declare mutability, so FLAG_MUTABLE is used
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                alarmPendingIntent = PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_MUTABLE);
            else
                alarmPendingIntent = PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            startScanCheckerThread();
            startAlarmCheckerThread();

            // When a guard starts, the listener gets the nearest device's UUID type as an error
            // code. When it is released, onStart is called.
            CardGuard.GuardListener guardListener = new CardGuard.GuardListener() {
                @Override
                public void onStarted() {
                    if (listener != null) {
                        listener.onErrorCode(getUuidType(nearestServiceUuid));
                    } else {
                        String msg = tag;
                    }
                }
                @Override
                public void onReleased() {
                    if (listener != null) {
                        listener.onStart();
                    } else {
                        String msg = tag;
                    }
                }
            };

            CardGuard.getInstance().setPrimaryListener(guardListener);

        } catch (Exception e) {
            String message = tag + " init: " + e.getMessage();
            e.printStackTrace();
        }
    }

    public void restartGattServer() {
        // Rebuilds the GATT server and its service after resetConnection has closed it.
        BleGattServer.getInstance().initGattServer(context, gattServerCallback);
        GattManager.getInstance().createGattService();
    }

    public void scheduleAlarm() {
        // Arms one exact RTC_WAKEUP alarm 5000 ms ahead, allowed while idle, which delivers
        // ScanAlarmReceiver with REQUEST=ALARM_START. An earlier alarm is cancelled first. This
        // happens only in DISCONNECTED state and after initialize.
        if (alarmManager != null) {
            if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                cancelAlarm();
                long startTime = System.currentTimeMillis() + 5 * 1000L;
                String msg = "current : " + System.currentTimeMillis() + ", start alarm: " + startTime;
                alarmIntent.putExtra("REQUEST", "ALARM_START");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    alarmPendingIntent = PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                else
                    alarmPendingIntent = PendingIntent.getBroadcast(this.context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    startTime, alarmPendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String msg = "scanManager not send event lastConnectionStatus:" + connectionStatus.toString();
            }
        } else {
            String msg = "scanManager: aMgr is null " + alarmManager;
        }
    }

    public void cancelAlarm() {
        try {
            if (alarmManager != null && alarmPendingIntent != null) {
                alarmManager.cancel(alarmPendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Simple wrapper
     */
    public void setDisconnected() {
        connectionStatus = ConnectionStatus.DISCONNECTED;
        String msg = LogUtil.begin("setBleDisconnectedStatus disconnectDevice :").append(connectionStatus).toString();
    }

    public final void disconnectDevice() {
        try {
            // From Android S, a missing BLUETOOTH_SCAN permission returns before any reset.
            // Otherwise any GATT link is disconnected, the connect timeout is cancelled and
            // resetConnection runs. Errors are swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            if (this.bleConnection != null && this.bleConnection.getGatt() != null) {
                String macAddress = this.bleConnection.getGatt().getDevice().getAddress();
                this.bleConnection.disconnectDevice(true, macAddress);
            }
            BleConnector.getInstance().cancelTimeout();
            resetConnection();
        } catch (Exception e) {}
    }

    public static void notifyScanState(int state) {
        // Only changes are forwarded. Example: the states 1, 1, 0 send two updates.
        if(BleScanManager.lastNotifiedState != state) {
            BleScanManager.lastNotifiedState = state;
            SupremaAc.getInstance().updateAuthState(1, state);
        }
    }

    /**
     * 장치 RSSI 업데이트 (지수 이동 평균)
     *
     * @param macAddress 장치 MAC 주소
     * @param adjRssi     스캔 결과의 RSSI 값
     */
    public final void updateRssi(String macAddress, double adjRssi) {
        // Moves the threshold toward a close reading. The candidate is 90% of the way from
        // threshold to reading, floored, clamped to [-32, -24], and kept only if higher. Example:
        // threshold -32 and reading -20 give floor(-21.2) = -22, clamped to -24 and stored;
        // reading -40 gives -40, clamped to -32, no change.
        double thresholdRssi = rssiMap.containsKey(macAddress) ? rssiMap.get(macAddress) : -32.0;
        double initRssi = Math.floor(thresholdRssi - (thresholdRssi - adjRssi) * 0.9);
        if (initRssi < -32.0) {
            initRssi = -32.0;
        } else if (initRssi > -24.0) {
            initRssi = -24.0;
        }
        if (thresholdRssi < initRssi) {
            rssiMap.put(macAddress, initRssi);
            CardStore.getInstance().saveTriggerRssiList(rssiMap);
        }
    }

    /**
     * 장치 타입 바이트로 RSSI 보정값 계산
     *
     * @param deviceMap 장치 타입 바이트
     * @return RSSI 보정값
     */
    public final int parseDeviceType(byte[] deviceMap) {
        // deviceMap needs at least two bytes. Each becomes hex text for DeviceModel, whose
        // sizeCode is the offset added to RSSI in handleBroadcastDevice.
        String bleType = ByteUtil.toHex(deviceMap[0]);
        String bleSubType = ByteUtil.toHex(deviceMap[1]);
        DeviceModel model = new DeviceModel(bleType, bleSubType);
        return model.sizeCode;
    }

    public final String getSerialNumber(String macAddress) {
        // Returns the stored serialNum read as hexadecimal, in decimal text, or "" when it is
        // absent or cannot be parsed. Example: bytes 01 00 give "256".
        String serial = "";
        try {
            HashMap<String, byte[]> deviceData = deviceDataMap.get(macAddress);
            if (deviceData != null && deviceData.containsKey("serialNum")) {
                serial = String.valueOf(Long.parseLong(ByteUtil.toHex(deviceData.get("serialNum")), 16));
            }
        } catch (Exception e) {}
        return serial;
    }

    public final boolean isReservedDevice(String macAddress) {
        try {
            // Returns false when the MAC has no entry or the lookup throws.
            HashMap<String, byte[]> deviceData = deviceDataMap.get(macAddress);
            if (deviceData != null) {
                byte[] reserved = deviceData.get("reserved");
                // True only when reserved equals codeOneB.
                return Arrays.equals(ApiConstants.codeOneB, reserved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void startAlarmCheckerThread() {
        try {
            // One background thread calls scheduleAlarm every 300000 ms (5 minutes) while the
            // field is non-null. A live thread is not started a second time.
            if (alarmCheckerThread == null) {
                Runnable alarmChecker = new Runnable() {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted() && alarmCheckerThread != null) {
                            try {
                                Thread.sleep(300000L);
                                scheduleAlarm();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                alarmCheckerThread = new Thread(alarmChecker);
            } else if (alarmCheckerThread.isAlive()) {
                return;
            }
            alarmCheckerThread.start();
        } catch (Exception e) {
            LogUtil.begin("createAlarmCheckerThread error: ").append(e.getMessage()).toString();
            e.printStackTrace();
        }
    }

    /**
     * 스캔 결과의 제조사 데이터를 기록 (recordWindowSeconds 이상 지난 기록은 앞에서부터 제거)
     *
     * @param result 스캔 결과
     */
    public final void storeScanRecord(ScanResult result) {
        try {
            // Stores epoch seconds, RSSI, first service UUID, serial and all manufacturer data as
            // hex, then trims from the front while the oldest entry is at least
            // recordWindowSeconds old. Example with 30: at 1000 s an entry from 970 goes and one
            // from 971 stays. A result without service UUIDs is skipped through the caught
            // exception.
            long seconds = System.currentTimeMillis() / 1000L;
            String macAddress = result.getDevice().getAddress();
            int rssi = result.getRssi();
            String serviceUuid = result.getScanRecord().getServiceUuids().get(0).toString();
            SparseArray manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData();
            String serial = getSerialNumber(macAddress);
            if (manufacturerSpecificData != null) {
                String manufacturerData = "";
                for (int i = 0; i < manufacturerSpecificData.size(); i++) {
                    manufacturerData = manufacturerData + ByteUtil.toHexString((byte[]) manufacturerSpecificData.get(manufacturerSpecificData.keyAt(i)));
                }
                HashMap record = new HashMap<>();
                record.put("storedTime", Long.toString(seconds));
                record.put("manufacturuer", manufacturerData);
                record.put("rssi", rssi);
                record.put("serviceUUID", serviceUuid);
                record.put("serial", serial);
                scanRecords.add(record);
                while (!scanRecords.isEmpty() && seconds - Long.parseLong((String) scanRecords.get(0).get("storedTime")) >= recordWindowSeconds) {
                    scanRecords.remove(0);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startScanCheckerThread() {
        try {
            // Every 3000 ms sets scanWorked from whether lastResultTime falls within the last 3000
            // ms, then runs startScanFromAlarm. It loops until scanCheckerThread is nulled.
            if (scanCheckerThread == null) {
                Runnable scanChecker = new Runnable() {
                    @Override
                    public void run() {
                        while (scanCheckerThread != null) {
                            try {
                                Thread.sleep(3000L);
                                long currentTime = System.currentTimeMillis();
                                scanWorked = currentTime - lastResultTime <= 3000L;
                                startScanFromAlarm();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                scanCheckerThread = new Thread(scanChecker);
            } else if (scanCheckerThread.isAlive()) {
                return;
            }
            scanCheckerThread.start();
        } catch (Exception e) {
            LogUtil.begin("createScanCheckerThread error: ").append(e.getMessage()).toString();
            e.printStackTrace();
        }
    }

    /**
     * Receives the final access status from doConnect's local or server check; 1 means connect.
     */
    public interface AccessCheckCallback {
        void onAccessResult(int status);
    }
}

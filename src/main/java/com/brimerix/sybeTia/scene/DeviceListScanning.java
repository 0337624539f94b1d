/*
 * Android screen that lists nearby readers found by BLE scanning in admin mode and registers a
 * chosen reader with the server for the site named in the launching intent. onCreate wires the
 * buttons and the list adapter, makes the adapter the key store's result listener, and starts the
 * loading popup; onResume redraws the list and then keeps redrawing it every scanIntervalMs
 * through refreshTask, while onPause stops that loop, empties both device lists and disables BLE.
 * Registration flows from addDevice to the server add call, then startRegisterTimeout, then
 * requestDeviceInfo or connectDevice, and the result handlers call cancelTimer before reporting.
 * The static isStarted flag, true between onStart and onStop, makes late connection results return
 * without showing anything.
 */
package com.brimerix.sybeTia.scene;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ByteUtil;
import app.util.LogUtil;
import lib.access.sdk.core.DeviceDataCallback;
import app.card.packet.FileLogger;
import app.ble.scan.BleScanManager;
import app.ble.scan.GattManager;
import app.card.packet2.Device;
import app.device.list.ScanListBase;
import app.device.list.ScanManager;
import app.device.list.ScanResultList;
import app.sybetia.PermissionHelper;
import app.dialog.DialogHelper;
import app.dialog.LoadingPopup;
import app.listeners.DeleteDeviceRunnable;
import app.listeners.DeviceRegisterDialog;
import app.listeners.DeviceScanCallback;
import app.listeners.RegisterSuccessRunnable;
import app.listeners.SigninRedirectScene;
import app.ui.adapter.DeviceListAdapter2;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;

import java.util.Arrays;
import java.util.HashMap;

public class DeviceListScanning extends SigninRedirectScene {
    /**
     * Static, so it is shared by every instance of this screen; connectDevice's result callback
     * returns early while it is false.
     */
    public static boolean isStarted = false;
    public Context activityContext;
    public TextView selectedLabel;
    public ImageButton logOutButton;
    public ImageButton backButton;
    public ImageButton sortButton;
    public ImageButton refreshButton;
    public RecyclerView deviceRecyclerView;
    public ProgressBar progressBar;
    /**
     * Popup whose hidden flag gates every restart from the buttons and dialogs, so startLoading is
     * not called again while it is already showing.
     */
    public LoadingPopup scanner;
    public String siteId;
    public String accessType;
    public DeviceListAdapter2 deviceAdapter;
    public String tag = DeviceListScanning.class.getSimpleName();
    /**
     * Delay in milliseconds before the registration check in startRegisterTimeout runs; 10000
     * gives 10 seconds.
     */
    public long registerTimeout = 10000;
    /**
     * Compared with device.getStatus() when the timeout fires; an equal status counts as a
     * successful registration.
     */
    public long registerSuccessCode = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Only the
     * registration timeout is posted here, which lets cancelTimer drop everything on it at once.
     */
    public Handler timeoutHandler = new Handler();
    /**
     * Used as the repost delay of refreshTask, which redraws the list rather than starting a BLE
     * scan.
     */
    public Integer scanIntervalMs = 1000;  // 스캔 주기를 1초(1000ms)로 설정합니다.
    /**
     * Bound to the main looper so the adapter reloads done by refreshTask run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps registerReceiver and unregisterReceiver paired across onCreate, onStart and onStop,
     * since unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public Boolean isReceiverRegistered = false;

    /**
     * The launching intent must carry extras, because the bundle is read without a null check;
     * siteId and accessType themselves may be absent and then stay null.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the inflated views to
        // use it.
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_device_list_scanning);

        // bleMode 설정
        SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);
        // Kept so the anonymous listeners and dialogs below can reach this activity as a Context.
        activityContext = this;
        logOutButton = (ImageButton) findViewById(R.id.btn_log_out);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        deviceRecyclerView = (RecyclerView) findViewById(R.id.rv_list_scan_device);
        sortButton = (ImageButton) findViewById(R.id.rect_btn_sort);
        refreshButton = (ImageButton) findViewById(R.id.rect_btn_refresh);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        TextView topLabelText = (TextView) findViewById(R.id.tv_top_label_text);
        selectedLabel = (TextView) findViewById(R.id.tv_top_label_selected_text);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading_progress_bar);
        scanner = new LoadingPopup(this, new DeviceScanCallback(this));

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new loading pass only when the popup is hidden; nothing here sorts the
                // list.
                if (scanner.hidden) {
                    scanner.startLoading();
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (scanner.hidden) {
                    // The key store is emptied first so the list is rebuilt only from results of
                    // the new scan.
                    SupremaAc.getInstance().getKeyStore().clearDevices();
                    scanner.startLoading();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BLE 비활성화
                SupremaAc.getInstance().setBleDisabled();
                onBackPressed();
            }
        });

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.getInstance().showTwoButtonDialog(DeviceListScanning.this, activityContext.getResources().getString(R.string.popup_sign_out_explain), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only button index 0 signs out; any other index just closes the dialog.
                        if (i == 0) {
                            ((SigninRedirectScene) activityContext).logout();
                        }
                    }
                });
            }
        });

        Bundle bundle = getIntent().getExtras();
        siteId = bundle.getString("siteId");
        accessType = bundle.getString("accessType");
        // The adapter reports two actions: a register tap, which needs a network first, and an
        // event count, which is shown in the top label.
        deviceAdapter = new DeviceListAdapter2(this, accessType, new DeviceListAdapter2.OnDeviceActionListener() {
            @Override
            public void onDeviceAction(DeviceListAdapter2.DeviceAction action, Device device, int eventCount) {
                if (action == DeviceListAdapter2.DeviceAction.DEVICE_BTN_REGISTER) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A connection that is still being set up counts as online here.
                    boolean activeNetwork = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                    if (activeNetwork) {
                        runOnUiThread(new DeviceRegisterDialog(DeviceListScanning.this, device));
                    } else {
                        DialogHelper.getInstance().showMessage(DeviceListScanning.this, getResources().getString(R.string.signin_offline), null);
                    }
                } else if (action == DeviceListAdapter2.DeviceAction.DEVICE_EVENT_CNT) {
                    // The count is turned into a String because setText(int) would treat the
                    // number as a resource id.
                    selectedLabel.setText(eventCount + "");
                }
            }
        });

        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The site id reaches the auth worker only when it is non-empty and a worker exists;
        // connectDevice later reads the site id from that worker when it deletes a failed device.
        if (siteId != null && !siteId.isEmpty() && SupremaAc.getInstance().getAuthWorker() != null) {
            SupremaAc.getInstance().getAuthWorker().siteId = siteId;
        }

        // 스캔 결과 리스너 설정
        ScanManager keyStore = SupremaAc.getInstance().getKeyStore();
        // Scan results reach the list only through this listener; onDestroy clears it again only
        // if it still points at this adapter.
        if (keyStore != null) {
            keyStore.listener = deviceAdapter;
            keyStore.filterMode = accessType;
        }

        // This first call is unconditional, so when a BLE scan is already active startLoading runs
        // a second time just below.
        scanner.startLoading();

        // With no active BLE scan an image dialog is shown, and its button asks for Bluetooth
        // permissions only when the SDK is not ready to scan.
        if (!SupremaAc.getInstance().isBleScanActive()) {
            DialogHelper.getInstance().showImageDialog(this, Integer.valueOf(0), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (!SupremaAc.getInstance().isReadyToScan()) {
                        PermissionHelper.getInstance(activityContext).requestBluetoothPermissions();
                    }
                }
            });
        } else {
            SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);
            scanner.startLoading();  // 여기서 scanner.startLoading()을 호출
        }

        // onStart runs right after onCreate and sees the flag already set, so the receiver is not
        // registered twice.
        if (!isReceiverRegistered) {
            // BroadcastReceiver를 등록합니다.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * Clearing isStarted here makes connection results that arrive after the screen stops return
     * without showing a dialog.
     */
    public void onStop() {
        super.onStop();
        if (isReceiverRegistered) {
            unregisterReceiver(bluetoothStateReceiver);
            isReceiverRegistered = false;
        }
        isStarted = false;
        if (scanner != null)
            scanner.onFadeOutEnd();
    }

    /**
     * Installs the result callback on GattManager before startScan, so a result that arrives at
     * once still finds a listener.
     */
    public final void connectDevice(Device device) {
        GattManager manager = GattManager.getInstance();
        manager.scanListener = new SupremaAc.CallbackMarker() {
            @Override
            public void onFinished(boolean success) {
                // Results that arrive after onStop are dropped without cancelling the timer or
                // touching the key store.
                if (isStarted == false) {
                    return;
                }
                cancelTimer();
                // The device is removed from the key store on both outcomes, so it leaves the scan
                // list whether registration worked or not.
                SupremaAc.getInstance().getKeyStore().removeDevice(device.serial);
                if (success) {
                    // The success text is the message, two line breaks, a space and the display
                    // name; OK restarts loading on the UI thread if the popup is hidden.
                    DialogHelper.getInstance().showMessage(DeviceListScanning.this, getResources().getString(R.string.popup_register_success_message) + "\n" + "\n" + " " + device.displayName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((Activity) activityContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (scanner.hidden)
                                        scanner.startLoading();
                                }
                            });
                        }
                    });
                } else {
                    // On failure the server record is deleted with the auth worker's site id;
                    // result code 0 shows the registration error, and any other code shows the
                    // server's own message.
                    SupremaAc.getInstance().getRestApi().deleteDeviceToServer(SupremaAc.getInstance().getAuthWorker().siteId, device.deviceId, new RestApiRequest.RestApiStatusListener() {
                        @Override
                        public void onProcess(int i, String s) {
                            if (i == 0) {
                                DialogHelper.getInstance().showMessage(DeviceListScanning.this, getResources().getString(R.string.popup_register_error_message) + "\n" + "\n" + " " + device.displayName, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (scanner.hidden)
                                            scanner.startLoading();
                                    }
                                });
                            } else {
                                DialogHelper.getInstance().showMessage(activityContext, s, null);
                            }
                        }
                    });
                }
            }
        };
        // The deadline is set to the current elapsed time, the device is taken out of the list,
        // and pending work on the manager's handler is dropped before scanning for this one
        // device.
        manager.deadline = SystemClock.elapsedRealtime();
        SupremaAc.getInstance().getKeyStore().removeDevice(device.serial);
        manager.pendingDeviceId = device.serial;
        manager.handler.removeCallbacksAndMessages(null);
        SupremaAc.getInstance().startScan(device);
    }

    /**
     * Sends the parsed fields to the server under this screen's siteId; the response is not acted
     * on.
     */
    public final void updateDeviceInfo2(Device device, HashMap keyValue) {
        SupremaAc.getInstance().getRestApi().updateDeviceInfo(siteId, device.deviceId, keyValue, new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int resultCode, String responseData) {
            }
        });
    }

    /**
     * Stops the timeout and bar first, then posts DeleteDeviceRunnable to the UI thread.
     */
    public static void onRegisterFailed(DeviceListScanning scanning, Device device) {
        scanning.cancelTimer();
        scanning.runOnUiThread(new DeleteDeviceRunnable(scanning, device));
    }

    /**
     * This method and the static forwards below take the screen as an argument and call the
     * matching instance method.
     */
    public static HashMap parseDeviceInfoOf(DeviceListScanning scanning, byte[] value) {
        return scanning.parseDeviceInfo(value);
    }

    public static void refreshDeviceListOf(DeviceListScanning scanning) {
        scanning.refreshDeviceList();
    }

    public static void cancelTimerOf(DeviceListScanning scanning) {
        scanning.cancelTimer();
    }

    public static void addDeviceOf(DeviceListScanning scanning, Device device) {
        scanning.addDevice(device);
    }

    public final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra gives ERROR, which matches no case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Only Bluetooth turning fully off raises the alert; intermediate states fall
                    // through the switch with no action.
                    case BluetoothAdapter.STATE_OFF:
                        showAlert();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // 블루투스가 활성화된 경우의 추가 조치가 필요하면 여기에 코드를 작성
                        break;
                }
            }
        }
    };

    /**
     * The format is chosen by length. An array of 40 or more bytes is hex-encoded whole as
     * devicePublicKey. A shorter one longer than 3 bytes, with bytes 2 and 3 both non-zero, is
     * decoded from index 2 with the platform charset as firmwareVersion, so a 10-byte array gives
     * an 8-byte string. Anything else, such as a 3-byte array or one whose byte 2 is zero, returns
     * null.
     */
    public final HashMap parseDeviceInfo(byte[] value) {
        LogUtil.startMessage("showSuccessMessage value: ").append(value.toString()).append(" value length: ").append(value.length).toString();
        if (value.length >= 40) {
            String devicePublicKey = ByteUtil.toHexString(Arrays.copyOfRange(value, 0, value.length));
            String logMessage = "showSuccessMessage value PBB devicePublicKey: " + devicePublicKey;
            HashMap keyValue = new HashMap();
            keyValue.put("devicePublicKey", devicePublicKey);
            return keyValue;
        } else if (value.length > 3 && value[2] != 0 && value[3] != 0) {
            value = Arrays.copyOfRange(value, 2, value.length);
            String fwVersion = new String(value);
            HashMap keyValue = new HashMap();
            keyValue.put("firmwareVersion", fwVersion);
            return keyValue;
        }
        return null;
    }

    /**
     * The event listener is set on the SDK before the register connection starts, so the first
     * data packet is not missed.
     */
    public final void requestDeviceInfo(Device device, boolean airfobMode) {
        SupremaAc.getInstance().setEventListener(new DeviceDataCallback() {
            @Override
            public void onDataReceived(byte[] value, Device device) {
                // Any data packet counts as success, even when it parses to null and nothing is
                // sent to the server.
                HashMap keyValue = parseDeviceInfo(value);
                if (keyValue != null && !keyValue.isEmpty()) {
                    updateDeviceInfo2(device, keyValue);
                }
                cancelTimer();
                runOnUiThread(new RegisterSuccessRunnable(DeviceListScanning.this, device));
            }

            @Override
            public void finishRegistration(Device device) {
                // When the SDK ends registration through this path, the device is handled as a
                // failed registration.
                onRegisterFailed(DeviceListScanning.this, device);
            }
        });
        BleScanManager.getInstance().startRegisterConnect(device, true, airfobMode);
    }

    /**
     * Returns true only for the thirteen listed aliases. It returns false for null or empty, for
     * the single alias with its own case, and for any other alias, which is also written to the
     * file log.
     */
    public final boolean isMocaDevice(String alias) {
        boolean cnt = false;
        // Checked first because a switch on a null String throws NullPointerException.
        if (alias == null || alias.isEmpty())
            return false;
        switch (alias) {
            case "0000feed-0000-1000-8000-00805f9b34fb":
            case "0000ffff-0000-1000-8000-00805f9b34fb":
            case "0000a001-0000-1000-8000-00805f9b34fb":
            case "0000cafe-0000-1000-8000-00805f9b34fb":
            case "0000f001-0000-1000-8000-00805f9b34fb":
            case "0000a003-0000-1000-8000-00805f9b34fb":
            case "0000fffe-0000-1000-8000-00805f9b34fb":
            case "0000a004-0000-1000-8000-00805f9b34fb":
            case "0000af0b-0000-1000-8000-00805f9b34fb":
            case "0000af1a-0000-1000-8000-00805f9b34fb":
            case "0000af1b-0000-1000-8000-00805f9b34fb":
            case "0000ae1a-0000-1000-8000-00805f9b34fb":
            case "0000ae1b-0000-1000-8000-00805f9b34fb":
                cnt = true;
                break;
            case "0000a9dd-0000-1000-8000-00805f9b34fb":
                break;
            default:
                FileLogger.logInfo(tag, "isMocaDevice: unknown device - " + alias);
        }
        return cnt;
    }

    /**
     * Model "AP-B" is forced to scan type 2 whatever its retryCount. Type 2 maps to 1 for
     * "INTELLIGENT" and to 0 otherwise; other types return pendingCount. device.model must be
     * non-null.
     */
    public final int getDeviceMode(Device device) {
        int scanType = device.retryCount;
        if (device.model.equals("AP-B") == true)
            scanType = 2;
        // For example, retryCount 2 with accessType "INTELLIGENT" gives 1, while retryCount 5
        // returns the device's pendingCount.
        if (scanType == 2) {
            if ("INTELLIGENT".equals(accessType))
                return 1;
            else
                return 0;
        }
        return device.pendingCount;
    }

    /**
     * The local device is listed at once and then posted to the server. A good reply replaces it
     * with the server record, starts the timeout and then connects; a failed one cancels the timer
     * and shows the server message.
     */
    public final void addDevice(Device device) {
        ScanResultList scanResultList = SupremaAc.getInstance().getScanner();
        // Keyed by serial, so a device already seen with the same serial is replaced.
        scanResultList.devices.put(device.serial, device);
        SupremaAc.ResultCallback listListener = scanResultList.listener;
        if (listListener != null) {
            listListener.onResultList(scanResultList.getSortedDevices(ScanListBase.SortOrder.SORT_NONE));
        }
        RestApiRequest restApi = SupremaAc.getInstance().getRestApi();
        Integer deviceMode = getDeviceMode(device);
        int scanType = device.retryCount;
        if (device.model.equals("AP-B")) {
            scanType = 2;
        }
        // The last flag is 1 when scanType is 1, or when it is 2 and accessType is "INTELLIGENT";
        // otherwise 0. An "AP-B" model under any other access type, or none, sends 0.
        restApi.addDeviceToServer(siteId, device.serial, device.model, device.getGroupId(), device.extraData, deviceMode,
                scanType != 1 && (scanType != 2 || !"INTELLIGENT".equals(accessType)) ? Integer.valueOf(0) : Integer.valueOf(1),
                new RestApiRequest.RestApiStatusListenerWithResponseData<Device>() {
                    @Override
                    public void onProcess(int resultCode, Device serverDevice, String message) {
                        // Both a zero result code and a returned record are needed; a zero code
                        // with no record takes the error branch.
                        if (resultCode == 0 && serverDevice != null) {
                            synchronized (serverDevice) {
                                serverDevice.serial = device.serial;
                                serverDevice.bluetoothDevice = device.bluetoothDevice;
                                // airfobMode is set on the server record for every alias,
                                // including ones later registered with airfobMode false.
                                serverDevice.airfobMode = true;
                                serverDevice.lastTimestamp = device.lastTimestamp;
                                // The local device's timeout value is taken as the new signal
                                // reading.
                                Integer rssi = device.timeout;
                                Integer.valueOf(Math.abs(rssi.intValue() - serverDevice.smoothedRssi.intValue()));
                                // The order matters here: smoothedRssi takes the old rssi before the
                                // new reading is stored.
                                serverDevice.smoothedRssi = serverDevice.timeout;
                                serverDevice.timeout = rssi;
                                serverDevice.updateRssi(rssi);
                                // Same mode value that was sent to the server, so the stored
                                // record matches the request.
                                serverDevice.pendingCount = getDeviceMode(device);
                                // serverDevice now carries the local serial, so this put replaces
                                // the local entry added at the start of addDevice.
                                SupremaAc.getInstance().getKeyStore().addDevice(serverDevice);
                                ScanResultList results = SupremaAc.getInstance().getScanner();
                                results.devices.put(serverDevice.serial, serverDevice);
                                SupremaAc.ResultCallback resultsListener = results.listener;
                                if (resultsListener != null) {
                                    resultsListener.onResultList(results.getSortedDevices(ScanListBase.SortOrder.SORT_NONE));
                                }
                            }
                            // The timeout starts before the connection branch, so a reader that
                            // never answers is handled after registerTimeout.
                            startRegisterTimeout(serverDevice);
                            if (isMocaDevice(device.alias)) {
                                // A3 계열 장치는 서버 정보를 복사한 뒤 airfob 모드로 연결
                                if (!device.alias.equals("0000af1a-0000-1000-8000-00805f9b34fb")
                                        && !device.alias.equals("0000af1b-0000-1000-8000-00805f9b34fb")
                                        && !device.alias.equals("0000ae1a-0000-1000-8000-00805f9b34fb")
                                        && !device.alias.equals("0000ae1b-0000-1000-8000-00805f9b34fb")) {
                                    requestDeviceInfo(device, false);
                                } else {
                                    device.point = serverDevice.point;
                                    device.label = serverDevice.label;
                                    device.deviceId = serverDevice.deviceId;
                                    requestDeviceInfo(device, true);
                                }
                            } else {
                                // Readers whose alias is not in isMocaDevice's list register
                                // through a GATT scan of the server record.
                                connectDevice(serverDevice);
                            }
                        } else {
                            cancelTimer();
                            DialogHelper.getInstance().showMessage(DeviceListScanning.this, getResources().getString(R.string.admin_fail_to_Add_server_error) + "\n" + message, null);
                        }
                    }
                });
    }

    /**
     * The progress bar is shown on the UI thread, and one check is scheduled registerTimeout ms
     * later (10 s at the default).
     */
    public final void startRegisterTimeout(final Device device) {
        try {
            cancelTimer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getStatus() is compared with the long success code; any other status,
                    // including one still pending, counts as failure.
                    if (device.getStatus() == registerSuccessCode) {
                        cancelTimer();
                        runOnUiThread(new RegisterSuccessRunnable(DeviceListScanning.this, device));
                    } else {
                        cancelTimer();
                        // The reader never answered: its connection is ended as the reader's answer ends it.
                        BleScanManager.getInstance().disconnectDevice();
                        runOnUiThread(new DeleteDeviceRunnable(DeviceListScanning.this, device));
                    }
                }
            }, registerTimeout);
        } catch (Exception e) {
            // Any exception while scheduling is only logged, so no timeout is pending afterwards.
            LogUtil.logError(e, LogUtil.startMessage("startRegisterTimeout: "), tag);
        }
    }

    /**
     * Hiding the bar and removing every pending callback on timeoutHandler both run on the UI
     * thread; with nothing pending it only hides the bar.
     */
    public final void cancelTimer() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.startMessage("cancelTimer: "), tag);
        }
    }

    /**
     * Clears the adapter's list and resets the event count, then fills it again from the key store
     * sorted by ascending RSSI; exceptions are only printed.
     */
    public final void refreshDeviceList() {
        try {
            if (deviceAdapter != null) {
                if (deviceAdapter.devices != null) {
                    deviceAdapter.devices.clear();
                    if (null != deviceAdapter.listener) {
                        // The count action carries no device, and the adapter listener writes 0
                        // into the selected label.
                        deviceAdapter.listener.onDeviceAction(DeviceListAdapter2.DeviceAction.DEVICE_EVENT_CNT, null, 0);
                    }
                }
                deviceAdapter.onResultList(SupremaAc.getInstance().getKeyStore().getSortedDevices(ScanListBase.SortOrder.SORT_RSSI_ASC));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the Bluetooth receiver, whose thread may not be the UI thread, so the dialog is
     * posted with runOnUiThread.
     */
    public final void showAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showImageDialog(activityContext, Integer.valueOf(0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 아무 동작도 하지 않음
                    }
                });
            }
        });
    }

    /**
     * Each run ends the popup fade, reloads and redraws the adapter, then reposts itself, so it
     * loops every scanIntervalMs until stopScanning removes it. The repost happens even when the
     * adapter is null.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (deviceAdapter != null) {
                if (scanner != null)
                    scanner.onFadeOutEnd();
                deviceAdapter.reloadDevices();
                deviceAdapter.notifyDataSetChanged();
            }
            mainHandler.postDelayed(this, scanIntervalMs);
        }
    };

    /**
     * Runs the first pass at once on the calling thread instead of posting it; onResume and
     * onPause pair this call with stopScanning.
     */
    public final synchronized void startScanning() {
        refreshTask.run();
    }

    public final synchronized void stopScanning() {
        // Removes every pending post of refreshTask from mainHandler; a pass already running still
        // finishes and reposts.
        mainHandler.removeCallbacks(refreshTask);
    }

    /**
     * The listener is cleared only if it is still this adapter, so a listener set by another
     * screen stays in place.
     */
    public void onDestroy() {
        if (scanner != null) {
            scanner.dismiss();
        }
        ScanManager keyStore = SupremaAc.getInstance().getKeyStore();
        if (keyStore != null && keyStore.listener == deviceAdapter) {
            keyStore.listener = null;
        }
        super.onDestroy();
    }

    /**
     * BLE is disabled and both the scanner and key-store lists are emptied, so onResume starts
     * again from an empty list.
     */
    public void onPause() {
        super.onPause();
        stopScanning();
        SupremaAc.getInstance().getScanner().clear();
        SupremaAc.getInstance().getKeyStore().clearDevices();
        SupremaAc.getInstance().setBleDisabled();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 12, location permission is asked for if it is missing, and then the
        // SDK's own scan is stopped, not this screen's refresh loop.
        if (requestCode == 12) {
            PermissionHelper permissionHelper = PermissionHelper.getInstance(activityContext);
            if (!permissionHelper.hasLocationPermission())
                permissionHelper.requestLocationPermissions();
            SupremaAc.getInstance().stopScanning();
        }
    }

    /**
     * The list is redrawn once before the refresh loop starts, and admin BLE mode is set again
     * after onPause disabled BLE.
     */
    public void onResume() {
        super.onResume();
        refreshDeviceList();  // 장치 목록 새로고침
        startScanning();  // 스캔 시작
        SupremaAc.getInstance().setBleMode(SupremaAc.MODE_ADMIN);
    }

    public void onStart() {
        super.onStart();
        // Setting isStarted here lets connectDevice results show dialogs again once the screen is
        // visible.
        isStarted = true;
        // After onStop unregistered the receiver, the flag is false and the receiver is registered
        // again.
        if (!isReceiverRegistered) {
            registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isReceiverRegistered = true;
        }
    }
}

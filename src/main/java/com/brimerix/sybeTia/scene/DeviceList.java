/*
 * Shows one site's devices in a RecyclerView and lets the user open a device's settings or delete
 * it. The launching Intent supplies the site, group and access type. loadDevices either pages
 * through the whole site or loads one group in a single request. handleDevices appends each
 * ResponseDevices result to the devices list and refreshes the scanner list, labels and adapter on
 * the UI thread. The paging counters pageIndex, deviceCount and loadedCount are shared by
 * loadDevices, the scroll listener and any caller of the public deviceCount field. Unregister
 * outcomes pass through the inner listener classes and end either in a server delete with a full
 * reload, or in an error or confirmation dialog.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogHelper;
import app.dialog.LoadingPopup;
import app.listeners.DeviceConnectDialogListener;
import app.listeners.DeviceListRefreshListener;
import app.listeners.DeviceListRequestListener;
import app.listeners.DeviceListResultListener2;
import app.listeners.SigninRedirectScene;
import app.ui.adapter.DeviceListAdapter;
import app.card.DeviceListener;
import app.card.EnvConfig;
import app.card.packet2.Device;
import app.card.packet2.Site;
import app.device.list.ScanListBase;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.DeviceManagement;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.rest.response.ResponseDevices;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SigninRedirectScene, whose logout() the sign-out dialog calls on confirmation.
 */
public class DeviceList extends SigninRedirectScene {
    private String tag = DeviceList.class.getSimpleName();
    private String siteId;

    private String groupId;
    private String groupName;
    /**
     * Server-reported total from the latest handleDevices call; it is shown in topLabel but plays
     * no part in paging.
     */
    private int totalCount = 0;
    /**
     * Holds every page received since the last reset, and only loadDevices(true) clears it.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * onCreate also installs this adapter as the scanner's listener, and onDestroy removes it only
     * if it is still the installed one.
     */
    public DeviceListAdapter adapter;
    private RecyclerView deviceListView;

    private ImageButton refreshButton;
    private ImageButton backButton;
    private ImageButton logOutButton;
    public ProgressBar progressBar;
    private ImageButton sortButton;
    public TextView topLabel;

    /**
     * Zero-based page number sent with the ALL_DEVICES request; loadedCount and deviceCount decide
     * whether loadDevices advances it and whether reaching the bottom starts pagingLoader.
     */
    private int pageIndex = 0;
    public int deviceCount = 0;
    private int loadedCount = 0;
    /**
     * Items per page request; paging on scroll only happens when deviceCount is greater than this.
     */
    private int pageSize = 20;

    public Context context;
    private LoadingPopup pagingLoader;
    /**
     * Created during field initialisation on the main thread, so its delayed runnables run on the
     * UI thread; cancelTimer drops everything it has pending.
     */
    private Handler handler = new Handler();
    public DeviceListener unregisterListener;
    private String accessType;

    HashMap<String, String> rules = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflated next picks it up.
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_device_detail_list);

        context = this;

        // Views must be looked up before initializeComponents attaches listeners to them and
        // before the adapter is set on deviceListView.
        acquireComponents();
        initializeComponents();

        // Edit opens settings without a connectivity check, while delete first requires a network
        // and otherwise shows the offline message.
        adapter = new DeviceListAdapter(this, new DeviceListAdapter.OnDeviceButtonListener() {
            @Override
            public void onDeviceButtonClick(DeviceListAdapter.DeviceButton button, Device device) {
                if (button == DeviceListAdapter.DeviceButton.DEVICE_BTN_EDIT) {
                    openSettings(device);
                } else if (button == DeviceListAdapter.DeviceButton.DEVICE_BTN_DELETE) {
                    if (isNetworkConnected()) {
                        confirmDelete(device);
                    } else {
                        showOfflineMessage();
                    }
                }
            }
        });

        deviceListView.setAdapter(adapter);
        deviceListView.setLayoutManager(new LinearLayoutManager(this));

        // Built once per screen; its callbacks route unregister outcomes back to this instance.
        unregisterListener = new UnregisterListener(this);
        // The adapter receives scanner updates only if a scanner exists when the screen is
        // created.
        if (SupremaAc.getInstance().getScanner() != null) {
            SupremaAc.getInstance().getScanner().listener = adapter;
        }

        // Initial load without reset; onResume, which follows onCreate, then calls
        // loadDevices(true) as well.
        loadDevices(false);
    }

    private void acquireComponents() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        deviceListView = (RecyclerView) findViewById(R.id.rv_list_device_group_recycler);
        topLabel =  (TextView) findViewById(R.id.tv_top_label_selected_text);
        logOutButton = (ImageButton) findViewById(R.id.btn_log_out);
        refreshButton = (ImageButton) findViewById(R.id.rect_btn_refresh);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading_progress_bar);
        // The loader's refresh listener gets this screen, so it can call back into it when a page
        // load is requested.
        pagingLoader = new LoadingPopup(this, new DeviceListRefreshListener(this));

        String message = "acquireComponents : " + topLabel;
    }

    private void initializeComponents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a which value of 0 from the two-button dialog signs the user out.
                DialogHelper.getInstance().showTwoButtonDialog(DeviceList.this, context.getResources().getString(R.string.popup_sign_out_explain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ((SigninRedirectScene)context).logout();
                        }
                    }
                });
            }
        });


        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh discards all paging state and loaded devices before reloading.
                loadDevices(true);
            }
        });

        if (null != sortButton) {
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the RSSI sort. SORT_NONE is handled like descending, so the first
                    // press always gives ascending order.
                    if (SupremaAc.getInstance().getScanner().sortOrder == ScanListBase.SortOrder.SORT_RSSI_DESC ||
                            SupremaAc.getInstance().getScanner().sortOrder == ScanListBase.SortOrder.SORT_NONE) {
                        SupremaAc.getInstance().getScanner().sortOrder = ScanListBase.SortOrder.SORT_RSSI_ASC;
                    } else {
                        SupremaAc.getInstance().getScanner().sortOrder = ScanListBase.SortOrder.SORT_RSSI_DESC;
                    }

                    loadDevices(false);
                }
            });
        }

        // Precondition: the Intent must carry extras, and groupId must be non-null because
        // loadDevices calls groupId.equals.
        Bundle extras = getIntent().getExtras();
        siteId = extras.getString("siteId");
        accessType = extras.getString("accessType");
        groupId = extras.getString("groupId");
        groupName = extras.getString("groupName");

        // Set site identifier.
        if (siteId != null && !siteId.isEmpty() && SupremaAc.getInstance().getAuthWorker() != null) {
            SupremaAc.getInstance().getAuthWorker().siteId = siteId;
        }

        deviceListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All three conditions must hold. For example, with deviceCount 45, pageSize 20
                // and loadedCount 40, hitting the bottom starts pagingLoader; with deviceCount 15
                // it never starts.
                if (!recyclerView.canScrollVertically(1) && pagingLoader != null &&
                        deviceCount > pageSize && loadedCount < deviceCount) {
                    //  리스트 마지막 (바닥 도달)
                    pagingLoader.startLoading();
                    String message = "onScrollStateChanged. loading start : " + loadedCount + "/" + deviceCount;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * reset true restarts from page 0 with an empty list. reset false keeps the loaded devices,
     * and advances a page only while loadedCount is below deviceCount.
     */
    public void loadDevices(boolean reset) {

        // The counters and the lists are cleared before the network check, so a reset while
        // offline still empties the list.
        if (reset) {
            pageIndex = 0;
            deviceCount = 0;
            loadedCount = 0;
            devices.clear();
            SupremaAc.getInstance().getScanner().clear();

        }
        if (isNetworkConnected()) {
            // Example: from pageIndex 0, loadedCount 0 and deviceCount 45, this yields pageIndex 1
            // and loadedCount 40. The next call gives pageIndex 2 and loadedCount 60, and from
            // then on 60 >= 45 stops advancing.
            if (loadedCount < deviceCount) {
                pageIndex += 1;
                loadedCount = (pageIndex + 1) * pageSize;
            }

            // ALL_DEVICES pages through the whole site in ascending order. Any other groupId loads
            // that group with no page arguments. If the site lookup returns null, no request is
            // sent and the list is left as it is.
            if (groupId.equals("ALL_DEVICES")) {
                Site site = SupremaAc.getInstance().getAuthWorker().getDevice(siteId);
                if (null != site) {
                    SupremaAc.getInstance().getRestApi().getDeviceList(site.siteId, pageIndex, pageSize, "asc", new DeviceListRequestListener(this));
                }
            } else {
                DeviceManagement.getInstance().loadSelectedDeviceGroupList(siteId, groupId, new DeviceListResultListener2(this));
            }
        } else {
            DialogHelper.getInstance().showMessage(this, getResources().getString(R.string.signin_offline), null);
        }
    }

    /**
     * An exception from getTotal or getDeviceList is only printed, and the UI below still
     * refreshes with whatever devices already holds.
     */
    public void handleDevices(final ResponseDevices devList) {
        try {
            totalCount = devList.getTotal();
            devices.addAll(devList.getDeviceList());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // UI updates are posted to the UI thread, so this method can be called from a network
        // callback thread.
        DeviceList.this.runOnUiThread(new Runnable() {
            public void run() {
               // Passes the whole accumulated list, not only the page just received.
               SupremaAc.getInstance().getScanner().addDevices(devices);
                // The label shows the server total, not the number of rows loaded so far.
                topLabel.setText(new StringBuilder().append(totalCount).append("").toString()); // Top Label setText
                ((TextView)findViewById(R.id.txt_title_device_detail_list)).setText(groupName);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * DeviceConnectDialogListener receives the user's answer together with the device.
     */
    private void confirmDelete(Device device) {
        DialogInterface.OnClickListener listener = new DeviceConnectDialogListener(this, device);
        String text = context.getResources().getString(R.string.popup_delete_device);
        DialogHelper.getInstance().showTwoButtonDialog(this, text, listener);
    }

    /**
     * Opens the device setting scene.
     *
     * @param device
     *            The device to have settings changed
     */
    private void openSettings(Device device) {
        // Device fields travel as extras under these keys; accessType is renamed to siteAccessType
        // for the settings scene.
        Intent intent = new Intent(this, DeviceSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK together with CLEAR_TOP removes any activities above an existing DeviceSettings
        // instead of stacking another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("siteAccessType", accessType);
        intent.putExtra("deviceName", device.name);
        intent.putExtra("deviceSerial", device.serial);
        intent.putExtra("deviceModel", device.model);
        intent.putExtra("deviceId", device.deviceId);
        intent.putExtra("devicePublicKey", device.devicePublicKey);
        intent.putExtra("deviceBatteryWarning", device.batteryWarning);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Delete the device on the server.
     *
     * @param device
     *            The device to be deleted
     */
    public void deleteDevice(Device device) {
        // Deletes on the server only. Code 0 counts as success here and triggers a full reload
        // from page 0.
        SupremaAc.getInstance().getRestApi().deleteDeviceToServer(SupremaAc.getInstance().getAuthWorker().siteId, device.deviceId, new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int code, String status) {
                if (0 == code) {
                    showPopup(getResources().getString(R.string.popup_unregister_success_message));
                    loadDevices(true); // 성공 시 목록 다시 가져오세요.
                } else {
                    showPopup(status);
                }
                // The progress bar is hidden whichever code came back.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Show the unregister error popup
     */
    private void showUnregisterError() {
        // Does nothing on click; the dialog is informational only.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        String text = getResources().getString(R.string.popup_unregister_error_message);
        DialogHelper.getInstance().showMessage(context, text, listener);
    }

    /**
     * Starts the unregister timeout timer.
     *
     * @param device
     *            The device to be unregistered.
     */
    public void startRegisterTimeout(final Device device) {
        try {
            // 장치 등록 시간 초과를 시작합니다.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SupremaAc.getInstance().getCallback().onDeviceAdded(device);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }, 10000);
        } catch (Exception e) {
            Log.e(tag, "startRegisterTimeout: " + e.getMessage());
        }
    }

    /**
     * Cancel the register timer.
     */
    private void cancelTimer() {
        try {
            progressBar.setVisibility(View.INVISIBLE);
            // The null token removes every pending runnable and message on this handler, including
            // any timeout posted by startRegisterTimeout.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.e(tag, "cancelTimer: " + e.getMessage());
        }
    }

    /**
     * Is the device registrable or not.
     *
     * @param model
     *            The device model to check.
     * @return True if device can be registered, false otherwise.
     */
    private boolean isRegistrable(String model) {
        // A null or empty model gives false. Models starting with AP or AF pass under any access
        // type, and other models pass only when accessType is INTELLIGENT. For example, model
        // "AF2" gives true, while "XS2" with accessType null gives false.
        boolean status = false;
        if (model != null && !model.isEmpty()) {
            if (model.startsWith("AP") || model.startsWith("AF")) {
                status = true;
            } else if ("INTELLIGENT".equals(accessType)) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Checks for network connectivity.
     *
     * @return True if the device has network connectivity, false otherwise.
     */
    public boolean isNetworkConnected() {
        boolean status = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, and having no active network
        // gives false.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            status = true;
        }
        return status;
    }

    /**
     * Show the BLE scanning popup.
     */
    public void showScanWaiting() {
        DialogHelper.getInstance().showMessage(this, getResources().getString(R.string.ble_scan_waiting), null);
    }

    /**
     * Show the network is not available message.
     */
    public void showOfflineMessage() {
        DialogHelper.getInstance().showMessage(this, getResources().getString(R.string.signin_offline), null);
    }

    /**
     * Show a generic popup.
     *
     * @param message
     *            The message to be shown in the popup
     */
    public void showPopup(final String message) {
        // Posting to the UI thread lets background callbacks such as REST listeners call this.
        DeviceList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                DialogHelper.getInstance().showMessage(DeviceList.this, message, listener);
            }
        });
    }

    /**
     * Listener to handle device removal from the managing server.
     */
    class UnregisterListener implements DeviceListener {
        /**
         * Kept so that the nested listener and task classes can reach the screen through this
         * field.
         */
        private final DeviceList deviceList;

        private UnregisterListener(DeviceList deviceList) {
            super();

            this.deviceList = deviceList;
        }

        @Override
        public void onDeviceAdded(final Device device) {
            // Unregister에 실패경우에 처리됩니다.
            cancelTimer();
            String message = "Unregister Failed " + device;
            boolean debug = EnvConfig.isDev;
            // Dialogs must be shown on the UI thread, so the failure handling is posted there.
            deviceList.runOnUiThread(new UnregisterFailureTask(this, device));
        }

        @Override
        public void onDeviceRemoved(Device device) {
            // Unregister에 성공경우에 처리됩니다.
            cancelTimer();
            String message = "Unregister Success " + device;
            boolean debug = EnvConfig.isDev;

            // Local unregister succeeded, so the device is now removed on the server under the
            // auth worker's current siteId; DeleteResponseListener then reports and reloads.
            SupremaAc.getInstance().getRestApi().deleteDeviceToServer(SupremaAc.getInstance().getAuthWorker().siteId, device.deviceId, new DeleteResponseListener(this));

            // Clears the shared refresh flag because this screen reloads by itself once the delete
            // response arrives.
            SupremaAc.getInstance().setShouldRefresh(false);
        }
    }

    /**
     * Handles the server reply after a successful unregister, and reaches the screen through the
     * UnregisterListener it wraps.
     */
    class DeleteResponseListener implements RestApiRequest.RestApiStatusListener {
        private final UnregisterListener unregisterListener;

        private DeleteResponseListener(UnregisterListener unregisterListener) {
            super();

            this.unregisterListener = unregisterListener;
        }
        /**
         * Device remove callback. This is called when delete device operation has been finished.
         *
         * @param code
         *            Error code for the delete process
         * @param message
         *            Error message for the delete process
         */
        @Override
        public void onProcess(int code, String message) {
            // Code 0 is success, as in deleteDevice.
            if (0 == code) {
               unregisterListener.deviceList.showPopup(unregisterListener.deviceList.getResources().getString(R.string.popup_unregister_success_message));
               // A full reset reload, so the deleted device disappears and paging starts again
               // from page 0.
               unregisterListener.deviceList.loadDevices(true); // 성공 시 목록 다시 가져오세요.
            } else {
                unregisterListener.deviceList.showPopup(message);
            }
        }
    }

    /**
     * Runs on the UI thread after a failed unregister. Registrable models only get the error
     * popup, while other models are offered a server-only delete through ConfirmDeleteListener.
     */
    class UnregisterFailureTask implements Runnable {
        private final UnregisterListener unregisterListener;
        private final Device device;

        private UnregisterFailureTask(UnregisterListener unregisterListener, Device device) {
            super();

            this.unregisterListener = unregisterListener;
            this.device = device;
        }

        @Override
        public void run() {
            if (isRegistrable(device.model)) {
                showUnregisterError();
            } else {
                String text = context.getResources().getString(R.string.popup_delete_only_portal_explain);
                DialogHelper.getInstance().showTwoButtonDialog(unregisterListener.deviceList, text, new ConfirmDeleteListener(this));
            }
            // The selected device in the key store is cleared in both branches, even while the
            // confirmation dialog is still open.
            SupremaAc.getInstance().getKeyStore().setSelectedDevice((Device) null);
        }
    }

    class ConfirmDeleteListener implements DialogInterface.OnClickListener {
        private final UnregisterFailureTask unregisterFailureTask;

        private ConfirmDeleteListener(UnregisterFailureTask unregisterFailureTask) {
            super();

            this.unregisterFailureTask = unregisterFailureTask;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only a which value of 0 deletes, and deleteDevice removes the device on the server
            // and reloads the list on success.
            if (which == 0) {
                deleteDevice(unregisterFailureTask.device);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears scanner results when leaving, which is why onResume must reload from scratch.
        SupremaAc.getInstance().getScanner().clear();
        SupremaAc.getInstance().updateHardwareStates();
        SupremaAc.getInstance().setShouldRefresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches BLE mode, then does a full reset reload, so returning from settings or a delete
        // shows fresh data.
        SupremaAc.getInstance().setBleMode(2);
        loadDevices(true);
    }

    @Override
    public void onDestroy() {
        // The listener is detached only if it is still this adapter, so a listener installed by
        // another screen is left in place.
        if (SupremaAc.getInstance().getScanner() != null && SupremaAc.getInstance().getScanner().listener == adapter) {
            SupremaAc.getInstance().getScanner().listener = null;
        }
        super.onDestroy();
    }
}

/*
 * Lists a site's devices and device groups, and picks the load path from the groupId extra: "ALL"
 * fetches every device of the site, "" loads the group names, and any other id shows that group's
 * child groups and devices. onResume restarts paging at page 0, and scrolling to the bottom
 * fetches further pages. Results reach showDevices, which adds them to the shared scanner whose
 * listener is deviceAdapter. Moving between groups relaunches this activity with new extras, and
 * back navigation walks up the static allDeviceGroups list.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.card.DeviceListener;
import app.card.packet2.Device;
import app.card.packet2.Site;
import app.dialog.DialogHelper;
import app.dialog.LoadingPopup;
import app.listeners.DeviceGroupBackClickListener;
import app.listeners.DeviceGroupDialogListener;
import app.listeners.DeviceGroupListResultListener;
import app.listeners.DeviceGroupLoadingHiddenListener;
import app.listeners.DeviceGroupStatusListener;
import app.listeners.DeviceListResultListener;
import app.ui.adapter.DeviceGroupListAdapter;
import app.ui.adapter.DeviceListAdapter;
import app.util.LogUtil;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.DeviceManagement;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeviceGroup;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeviceGroups;
import com.belrevo.android.libsupremaac.rest.response.ResponseDevices;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Displays the device groups of a site and the devices of the selected group.
 */

public class DeviceGroupList extends AcScene {
    public RecyclerView groupRecyclerView;
    public DeviceGroupListAdapter groupAdapter;
    /**
     * Children of the current group. showChildGroups clears and refills this list, and the group
     * adapter is built over the same list.
     */
    public ArrayList<ResponseDeviceGroup> childGroups = new ArrayList<ResponseDeviceGroup>();
    public String parentDeviceId = "";
    /**
     * Static, so every instance of this activity shares it. Groups stored by setDeviceGroups on
     * one screen are what later screens filter in showChildGroups and walk in onBackPressed.
     */
    public static ArrayList<ResponseDeviceGroup> allDeviceGroups = new ArrayList<ResponseDeviceGroup>();
    /**
     * Selects the branch taken in loadDevices and onBackPressed. readExtras replaces this default
     * with the intent's value, or with null when the extra is absent.
     */
    public String groupId = "ALL";
    public ImageButton backButton;
    public RecyclerView deviceRecyclerView;
    public DeviceListAdapter deviceAdapter;
    public String groupName;
    public LoadingPopup loadingDialog;
    public Context context;



    /**
     * Zero-based page last requested. loadDevices(true) resets it to 0, and each further page adds
     * 1.
     */
    public int pageIndex = 0;
    /**
     * Device total reported by the latest response, set in showDevices. It stays 0 until the first
     * answer arrives.
     */
    public int totalCount = 0;
    /**
     * Estimated number of devices covered once the current page loads. It is computed as
     * (pageIndex + 1) * pageSize when paging advances.
     */
    public int loadedCount = 0;
    public int pageSize = 20;
    public String siteId;
    public String accessType;
    /**
     * Created with the constructing thread's looper. startRegisterTimeout posts to it and
     * cancelTimer empties it.
     */
    public Handler handler = new Handler();

    public DeviceGroupList() {
        new ArrayList<>();
        new HashMap<>();
    }

 @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_device_group_list_and_detail);
        context = this;
        backButton = (ImageButton) findViewById(R.id.btn_back);
        deviceRecyclerView = (RecyclerView) findViewById(R.id.recycler_registered_device);
        loadingDialog = new LoadingPopup(this, new DeviceGroupLoadingHiddenListener(this));
        groupRecyclerView = (RecyclerView) findViewById(R.id.rv_list_device_group_recycler);
        findViewById(R.id.btn_back).setOnClickListener(new DeviceGroupBackClickListener(this));
        // Fills siteId, accessType and the group fields before the siteId check below and before
        // any load reads them.
        readExtras();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Edit opens the settings screen for the row's device. Delete asks for confirmation only
        // when a network is available; otherwise it shows the offline popup.
        deviceAdapter = new DeviceListAdapter(this, new DeviceListAdapter.OnDeviceButtonListener() {
            @Override
            public void onDeviceButtonClick(DeviceListAdapter.DeviceButton menuType, Device device) {
                if(menuType == DeviceListAdapter.DeviceButton.DEVICE_BTN_EDIT) {
                    openDeviceSettings(device);
                } else if(menuType == DeviceListAdapter.DeviceButton.DEVICE_BTN_DELETE) {
                    if(isNetworkConnected())
                        confirmDeleteDevice(device);
                    else
                        showOfflinePopup();
                }

            }
        });


        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The auth worker's siteId is written only for a non-empty siteId and a non-null worker. The server deletions read
        // the site id back from there.
        if(siteId!=null && !siteId.isEmpty()) {
            if (SupremaAc.getInstance().getAuthWorker() != null) {
                SupremaAc.getInstance().getAuthWorker().siteId = siteId;
            }
        }
        NestedScrollView nestScrollView = findViewById(R.id.device_group_nest_scrollview);
        nestScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the list is scrolled to the bottom
                if (!v.canScrollVertically(1)) {
                    // totalCount > pageSize means the site has more than one page. The loadedCount
                    // bound stops requests once the estimate reaches the total.
                    if (loadingDialog != null && totalCount > pageSize && loadedCount < totalCount) {
                        loadingDialog.startLoading();
                        String message = "onScrollStateChanged. loading start : " + loadedCount + "/" + totalCount;
                        String logMessage = "onScrollStateChanged. loading start : " + loadedCount + "/" + totalCount;
                        loadDevices(false);
                    }
                }
            }
        });
        // Holds this activity so that unregister results can cancel the timeout and show their
        // popups here.
        unregisterListener = new UnregisterResultListener(this);

        // Scan updates go to the device adapter. onDestroy detaches it again only if it is still
        // this adapter.
        if(SupremaAc.getInstance().getScanner() != null)
            SupremaAc.getInstance().getScanner().listener = deviceAdapter;
    }

    /**
     * Whether the model starts with AP or AF, or the site uses the INTELLIGENT access type.
     * @param model
     */

    public final boolean isManagedModel(String model) {
        // The INTELLIGENT check applies only to a non-empty model; a null accessType is not
        // INTELLIGENT.
        if(model != null && !model.isEmpty() && (model.startsWith("AP") || model.startsWith("AF") ||
                "INTELLIGENT".equals(accessType)))
            return true;
        // Reached for a null or empty model, and for a model without the AP or AF prefix on a site
        // that is not INTELLIGENT. For example, "XY1" with accessType "INTELLIGENT" returned true
        // above, while "" always lands here.
        return false;
    }

    /**
     * The device is handed to getCallback().onDeviceAdded after 10 seconds unless cancelTimer clears the handler first.
     */
    public final void startRegisterTimeout(final Device device) {
        try {
            // The try covers only the posting of the Runnable. run() itself executes 10000 ms
            // later on the handler's thread, outside this catch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SupremaAc.getInstance().getCallback().onDeviceAdded(device);
                }
            }, 10000L);

        } catch (Exception e) {
            LogUtil.logException(e, LogUtil.prefix("startRegisterTimeout: "), "DeviceGroupList");
        }
    }

    public final void showPopupMessage(final String message) {
        // Posting to the UI thread lets callers on any thread, such as result listeners, show the
        // dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showMessage(DeviceGroupList.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
    }

    public final void cancelTimer() {
        try {
            // A null token removes every pending callback and message on this handler, including a
            // timeout Runnable from startRegisterTimeout.
            handler.removeCallbacksAndMessages(null);
        }catch (Exception e) {
            LogUtil.logException(e, LogUtil.prefix("cancelTimer: "), "DeviceGroupList");
        }
    }

    public final boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // With no active network the info is null, and a network that is still connecting counts
        // as connected.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }

        return true;
    }

    public final void readExtras() {
        // Each getString yields null for a missing key, so fields such as groupId can lose their
        // defaults here.
        final Bundle extras = getIntent().getExtras();
        siteId = extras.getString("siteId");
        accessType = extras.getString("accessType");
        parentDeviceId = extras.getString("parentDeviceId");
        groupId = extras.getString("groupId");
        groupName = extras.getString("groupName");
    }

    public final int indexOfGroup(List<ResponseDeviceGroup> _groupList, String _parentDeviceId) {
        // Linear scan by id in which the first match wins. -1 means that no group has that id, and
        // onBackPressed checks for it before indexing.
        for (int i = 0; i < _groupList.size(); i++) {
            if (_groupList.get(i).getId().equals(_parentDeviceId)) {
                return i;
            }
        }
        return -1;
    }

    public final void showScanWaitingPopup(){
        DialogHelper.getInstance().showMessage(this, getResources().getString(R.string.ble_scan_waiting), null);
    }

    public final void showOfflinePopup(){
        DialogHelper.getInstance().showMessage(this, getResources().getString(R.string.signin_offline), null);
    }

    public final void loadNoGroupDevices(){
        // Requests page pageIndex of the site's devices that belong to no group. On success the
        // devices are shown first, then the child groups for the current groupId.
        DeviceManagement.getInstance().loadNoGroupDevices(siteId, pageIndex, new DeviceManagement.DeviceManagementListener() {
            @Override
            public void onResult(ResponseDevices devices) {
                showDevices(devices);
                showChildGroups();
            }
            @Override
            public void onFailure(String errorMessage) {
                showPopupMessage(getResources().getString(R.string.popup_failed_load_devices));
            }
        });
    }

    public final void showUnregisterErrorPopup(){
        DialogHelper.getInstance().showMessage(context, getResources().getString(R.string.popup_unregister_error_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public final void reopenRootList() {
        // Finishing first removes this screen. The new instance gets empty group and parent ids,
        // so its loadDevices takes the group-name branch. groupName is not passed, so showDevices
        // there sets no title.
        finish();
        Intent intent = new Intent(DeviceGroupList.this, DeviceGroupList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("siteId", siteId);
        intent.putExtra("accessType", accessType);
        intent.putExtra("parentDeviceId", "");
        intent.putExtra("groupId", "");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    public final void showChildGroups() {
        // Re-reading the extras makes groupId match the intent again before filtering. A null
        // groupId is treated as "", which selects the top-level groups.
        readExtras();
        String targetId = groupId == null ? "" : groupId;
        if (childGroups != null) {
            childGroups.clear();
        }
        for (int i = 0; i < allDeviceGroups.size(); i++) {
            // Matches on the parent id. On a top-level screen this also lists the synthetic "all
            // devices" entry from setDeviceGroups, whose parent is "".
            if (allDeviceGroups.get(i).getParentDeviceGroupId().equals(targetId)) {
                childGroups.add(allDeviceGroups.get(i));
            }
        }
        // Each call builds a fresh adapter over the refilled childGroups list.
        groupAdapter = new DeviceGroupListAdapter(getApplicationContext(), childGroups, new GroupSelectListener() {

        });
        // The RecyclerView is touched only on the UI thread, because callers include load result
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                groupRecyclerView.setAdapter(groupAdapter);
                groupRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            }
        });
    }

    public final void confirmDeleteDevice(final Device device) {
        // The buttons of the two-button dialog go to DeviceGroupDialogListener, which receives
        // this activity and the device.
        DeviceGroupDialogListener confirm = new DeviceGroupDialogListener(this, device);
        String message = context.getResources().getString(R.string.popup_delete_device);
        DialogHelper.getInstance().showTwoButtonDialog(this, message, confirm);
    }

    public final void deleteDeviceFromServer(Device device) {
        // Result 0 (deleteDeviceToServer's success) shows the success message and reloads; any other
        // result shows the message from the server.
        SupremaAc.getInstance().getRestApi().deleteDeviceToServer(SupremaAc.getInstance().getAuthWorker().siteId, device.deviceId, new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int result, String message) {
                if (0 == result) {
                    showPopupMessage(getResources().getString(R.string.popup_unregister_success_message));
                    loadDevices(true);
                } else {
                    showPopupMessage(message);
                }
            }
        });
    }
    public final void openDeviceSettings(Device device) {
        // Passes the device fields and the site's access type as extras under these keys.
        Intent intent = new Intent(DeviceGroupList.this, DeviceSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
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
    public final void openDeviceGroup(String _groupId, String _groupName, String _parentDeviceId) {
        // Relaunches this activity for the chosen group. The new instance reads these extras in
        // readExtras and loads by the new groupId.
        Intent intent = new Intent(DeviceGroupList.this, DeviceGroupList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("parentDeviceId", _parentDeviceId);
        intent.putExtra("siteId", siteId);
        intent.putExtra("accessType", accessType);
        intent.putExtra("groupId", _groupId);
        intent.putExtra("groupName", _groupName);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public DeviceListener unregisterListener;
    public final void loadDevices(boolean isInit) {
        // A first load restarts paging and clears the scanner's device list, so that pages are not
        // appended to stale rows.
        if (isInit) {
            pageIndex = 0;
            totalCount = 0;
            loadedCount = 0;
            SupremaAc.getInstance().getScanner().clear();
        }

        // When offline, only the popup is shown. Nothing is requested and the paging fields are
        // not advanced.
        if(!isNetworkConnected()) {
            DialogHelper.getInstance().showMessage(this, getResources().getString(R.string.signin_offline), null);
        } else {
            // advance to the next page while more devices remain
            if (loadedCount < totalCount) {
                pageIndex += 1;
                // Example with pageSize 20 and totalCount 45: the first scroll load makes
                // pageIndex 1 and loadedCount 40. The next makes pageIndex 2 and loadedCount 60,
                // after which 60 < 45 fails and scrolling requests nothing more.
                loadedCount = (pageIndex + 1) * pageSize;
            }

            if (groupId.equals("ALL")) {
                // The site is looked up in the auth worker by siteId. When it is null, no request
                // is sent and the list stays as it is.
                Site site = SupremaAc.getInstance().getAuthWorker().getDevice(siteId);
                if(site!=null){
                    SupremaAc.getInstance().getRestApi().getDeviceList(site.siteId, pageIndex, pageSize, "asc", new DeviceGroupStatusListener(this));
                }
            } else if (groupId.equals("")) {
                // The empty id marks the top level, which loads the group names for the site
                // rather than devices.
                DeviceManagement.getInstance().loadDeviceGroupName(siteId, 50, new DeviceGroupListResultListener(this));
            } else {

                // Child groups come from the static list filled earlier. Then the group's own
                // devices are requested for the current page.
                showChildGroups();

                DeviceManagement.getInstance().loadSelectedDeviceGroupListDetail(siteId, groupId, pageIndex, new DeviceListResultListener(this));
            }
        }
    }
    public final void showDevices(final ResponseDevices deviceGroups) {
        runOnUiThread(new Runnable() {
            public void run() {
                // totalCount is written here on the UI thread, where the scroll listener reads it
                // for its paging bound.
                totalCount = deviceGroups.getTotal();
                // Adds to the scanner's list, which a first load cleared, so later pages extend
                // it.
                SupremaAc.getInstance().getScanner().addDevices(deviceGroups.getDeviceList());
                ((TextView)findViewById(R.id.txt_total_device_group_list)).setText(String.valueOf(""+totalCount));
                // The title changes only for a non-empty groupName; otherwise the layout's title
                // stays.
                if (groupName != null && !groupName.equals("")) {
                    String title = groupName;
                    ((TextView)findViewById(R.id.txt_title_device_detail_list)).setText(title);
                }
                 deviceAdapter.notifyDataSetChanged();
            }
        });
    }
    public final void setDeviceGroups(ResponseDeviceGroups deviceGroups) {
        // Rebuilds the static list. The synthetic "all devices" entry, with id "ALL" and parent
        // "", goes first, followed by the server's groups.
        allDeviceGroups.clear();
        String title = getString(R.string.title_all_devices_shown);
        // This local variable shadows the groupId field, which stays unchanged.
        String groupId =  "ALL";
        String localParentGroupId =  "";
        ResponseDeviceGroup group = new ResponseDeviceGroup(title, groupId, localParentGroupId, "");
        allDeviceGroups.add(group);
        allDeviceGroups.addAll(deviceGroups.getDeviceGroupList());
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and finishes this screen as usual. The rest may then
        // launch another instance in its place.
        super.onBackPressed();
        // At the top level (empty id), nothing else opens.
        if(groupId.equals("")){
            return;
        }
        if(groupId.equals("ALL")){
            reopenRootList();
            return;
        }
        // Walks up one level by finding the current group and then its parent. For example, group
        // B with parent A reopens A under A's name. If A is missing from the list, the root list
        // opens; if B itself is missing, no screen opens.
        int tartget_1 = indexOfGroup(allDeviceGroups, groupId);

        if (tartget_1 != -1) {
            int target_2 = indexOfGroup(allDeviceGroups, allDeviceGroups.get(tartget_1).getParentDeviceGroupId());
            if (target_2 == -1) {
                reopenRootList();
            } else {
                // parentDeviceId is passed on unchanged to the parent's screen.
                openDeviceGroup(allDeviceGroups.get(tartget_1).getParentDeviceGroupId(), allDeviceGroups.get(target_2).getName(), parentDeviceId);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen empties the scanner's device list and clears the refresh flag.
        // onResume reloads from page 0.
        SupremaAc.getInstance().getScanner().clear();
        SupremaAc.getInstance().updateHardwareStates();
        SupremaAc.getInstance().setShouldRefresh(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen sets the library's BLE mode and then reloads the first page.
        SupremaAc.getInstance().setBleMode(2);
        loadDevices(true);
    }

    @Override
    public void onDestroy() {
        // Clears the scanner listener only if it still points at this adapter, so a newer instance
        // that has already set its own adapter keeps it.
        if (SupremaAc.getInstance().getScanner() != null && SupremaAc.getInstance().getScanner().listener == deviceAdapter) {
            SupremaAc.getInstance().getScanner().listener = null;
        }
        super.onDestroy();
    }

    /**
     * Listener of the group rows; DeviceGroupClickListener opens the tapped group on outer.
     */
    public class GroupSelectListener implements DeviceGroupListAdapter.DeviceGroupListener {
        public final DeviceGroupList outer = DeviceGroupList.this;
    }
}

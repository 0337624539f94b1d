/*
 * Entry point of an access-card SDK, reached through one lazily created shared instance, that ties
 * together stored settings, a card record repository, BLE scanning and advertising, an NFC
 * service, network and adapter receivers, and event-log upload. initialize must run first: it
 * loads the SharedPreferences that many getters and setters here read, moves a stored card into
 * the repository, registers the receivers and, when a UI callback is set, drives the activity's
 * startup. Adapter broadcasts, card changes and refreshes all go through updateAuthState, which
 * combines BLE and NFC readiness into the static authState and reports it, or -1 when no valid
 * card exists, to the AuthStatusListener. The event methods add radio, network and card-count
 * status to a map and queue it in the log store, and flushPendingRequests uploads that queue.
 * initializeForeground, startService and stopAllServices start, bind and stop the foreground
 * service and its notification.
 */
package com.belrevo.android.libsupremaac;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.card.CardRepository;
import app.card.CardStore;
import app.card.ContextHolder;
import app.card.DeviceListener;
import app.card.EnvConfig;
import access.sdk.mobile.core.EventListener;
import app.card.GuardCallback;
import app.card.GuardStub;
import app.card.RadioStateListener;
import app.card.ReaderStateListener;
import repository.LogRepository;
import app.ble.scan.BleScanManager;
import app.card.packet2.CardPacket;
import app.card.packet2.Device;
import app.device.list.NameScanList;
import app.device.list.ScanManager;
import app.device.list.ScanResultList;
import app.device.list.ScanSlots;
import app.access.AccessLevelManager;
import app.logupload.AcLogManager;
import app.logupload.AppLogger;
import app.logupload.ClearingLogUploader;
import app.logupload.LogUploader;
import app.logupload.PendingLogsRunnable;
import ble.model.CardInfo;
import app.push.token.FcmTokenManager;
import app.card.packet.CryptoHelper;
import access.sdk.mobile.core.util.DebugConfig;
import app.card.packet.FileLogger;
import app.card.packet.ServerTimeSync;
import app.card.packet.StringUtils;
import app.sybetia.ActivityHolder;
import app.mobile.credential.TokenCompleteListener;
import app.sybetia.UploadStatusListener;
import com.google.gson.internal.LinkedTreeMap;
import app.util.LogUtil;

import com.google.firebase.messaging.FirebaseMessaging;
import com.belrevo.android.libsupremaac.nfc.AcNFCService;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.belrevo.android.libsupremaac.utils.AcNetworkManager;
import com.brimerix.sybeTia.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends ContextHolder; getContext and setContext keep its inherited context field in step with
 * appContext.
 */
public class SupremaAc extends ContextHolder {
    /**
     * Evaluates to "SupremaAc"; used as the log tag and as the prefix of the service intent extra.
     */
    public final String tag = SupremaAc.class.getSimpleName();

    /**
     * Set to true by onPauseEvent and back to false by onResumeEvent; isInBackground reads it.
     */
    public boolean inBackground = false;
    public boolean shouldRefresh = false;
    /**
     * Combined readiness written by updateAuthState as bleState + nfcState, for example 1 + 2 = 3
     * when both radios are usable; static, so every instance shares it.
     */
    public static int authState;
    /**
     * Either 2, the NFC type code that updateAuthState stores when NFC is usable, or 0.
     */
    public static int nfcState;
    /**
     * Either 1 when BLE is usable, 4 when updateAuthState receives state 4 for BLE, or 0.
     */
    public static int bleState;
    /**
     * serviceMode and initialized are set only by initializeForeground; notifyAuthState needs
     * initialized and then chooses the service notification when serviceMode is true.
     */
    public static boolean serviceMode;
    public static boolean initialized;
    /**
     * BLE mode of the administrator screens: devices are scanned and set up, no card is presented.
     */
    public static final int MODE_ADMIN = 0;
    public static int sdkStatus;
    public DeviceListener callback;
    public EventListener eventListener;
    public StatusCallback uiCallback;
    /**
     * Holds the last packet passed to setAuthSession; because it is static it outlives the
     * instance that set it.
     */
    public static CardPacket authSession;
    public AuthStatusListener authListener;
    public Context appContext;
    /**
     * The shared instance, created on the first getInstance call.
     */
    public static SupremaAc instance;

    /**
     * A new one is created by every initialize call and it is null before that; setAuthSession
     * with checkCard true and isPrimaryValid both go through it.
     */
    public ScanSlots keyManager;
    public NameScanList authWorker;
    /**
     * Static like keyStore, yet replaced on every initialize call with objects built on the new
     * appContext.
     */
    public static ScanResultList scanner;
    public static ScanManager keyStore;
    /**
     * Built once by startNfcService and reused for every later start.
     */
    public Intent nfcIntent;

    /**
     * Receives the Bluetooth and NFC adapter actions in initialize just before
     * adapterStateReceiver is registered with it.
     */
    public IntentFilter filter = new IntentFilter();
    /**
     * A fixed id, so each notifyAuthState call replaces the same notification rather than adding
     * another.
     */
    public int notificationId = 999;
    /**
     * Set after registration in initialize and cleared by unregisterReceivers and stopAllServices;
     * notifyAuthState does nothing while it is false.
     */
    public boolean receiverRegistered = false;
    public static Notification.Builder notificationBuilder;
    public static NotificationManager notificationManager;
    /**
     * Passed to buildNotification as the small icon resource.
     */
    public static int notifyType;
    /**
     * Written only in checkSdkExpiry's callback, so isAuthenticated stays false until a check
     * passes.
     */
    public boolean expiryValid = false;

    /**
     * Turns adapter broadcasts into updateAuthState calls, with type 1 for Bluetooth and type 2
     * for NFC.
     */
    public final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra reads as ERROR, which falls to the default branch and changes
                // nothing.
                int value = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (value) {
                    case BluetoothAdapter.STATE_OFF:
                        // Scanning stops first, then BLE readiness drops to 0, which also reports
                        // the new combined state.
                        BleScanManager.getInstance().stopScanning();
                        SupremaAc.getInstance().updateAuthState(1, 0);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Stopping before starting leaves exactly one scan running once the
                        // adapter is back; BLE readiness itself is not raised here.
                        BleScanManager.getInstance().stopScanning();
                        BleScanManager.SingletonHolder.instance.startScan();
                        break;
                    // Transitional states such as turning on or turning off are ignored.
                    default:
                        return;
                }
            } else if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // A missing extra reads as STATE_OFF and so clears nfcState.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                switch (state) {
                    case NfcAdapter.STATE_OFF:
                        SupremaAc.getInstance().updateAuthState(2, 0);
                        break;
                    case NfcAdapter.STATE_ON:
                        // Any non-zero state makes updateAuthState set nfcState to 2, but only
                        // while the stored NFC flag is also on.
                        SupremaAc.getInstance().updateAuthState(2, 1);
                        break;
                    // State value 5 clears nfcState the same way STATE_OFF does.
                    case 5:
                        SupremaAc.getInstance().updateAuthState(2, 0);
                        break;
                    // Any other state leaves nfcState unchanged.
                    default:
                        return;
                }
            } else {
                return;
            }
            String receiverTag = SupremaAc.this.tag;
        }
    };

    public Context getAppContext() {
        return appContext;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public ServiceConnection serviceConnection = null;

    /**
     * Lowers the stored trigger RSSI of a known site to -32.0 and saves the whole map; with map
     * {A=-70.0}, site A becomes -32.0, while site B changes nothing and nothing is saved.
     */
    public void markRssiLow(String siteId) {
        BleScanManager btManager = BleScanManager.getInstance();
        HashMap<String, Double> rssiMap = btManager.rssiMap;
        if (rssiMap != null && rssiMap.containsKey(siteId)) {
            btManager.rssiMap.put(siteId, -32.0d);
            CardStore.getInstance().saveTriggerRssiList(btManager.rssiMap);
        }
    }

    /**
     * Reads the int stored under the prefix plus the card id, so card "0" uses key
     * SUPREMA_LAST_CARD_STATUS0; returns -1 when prefs are not loaded, the key is absent or the
     * read throws. setLastCardStatus writes this key and removeUser deletes it.
     */
    public int getLastCardStatus(String lastUsedCard) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return -1;
        try {
            return prefs.getInt("SUPREMA_LAST_CARD_STATUS" + lastUsedCard, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Uses the same key scheme that setSiteStatus writes, with prefix SUPREMA_LAST_SITE_STATUS;
     * returns -1 when the value is missing or unreadable.
     */
    public int getLastSiteStatus(String cardBadge) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return -1;
        try {
            return prefs.getInt("SUPREMA_LAST_SITE_STATUS" + cardBadge, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the empty string when prefs are not loaded, the key is absent or the read fails;
     * setAdminEmail writes the key.
     */
    public String getAdminEmail() {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return "";
        try {
            return prefs.getString("SUPREMA_ADMIN_USER_EMAIL", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike the other getters, an exception while fetching the store is also logged and answered
     * with false.
     */
    public boolean hasAcceptedTerms() {
        SharedPreferences prefs = null;
        try {
            prefs = getPreferences().prefs;
        } catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
            return false;
        }
        if (prefs == null) return false;
        try {
            return prefs.getBoolean("SUPREMA_TERMS_OF_SERVICE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The login id is the repository's last used card, which removeCard sets.
     */
    public String getLoginId() {
        return CardRepository.getInstance().lastUsedCard;
    }

    public ScanManager getKeyStore() {
        return keyStore;
    }

    public ScanSlots getKeyManager() {
        return keyManager;
    }

    /**
     * Created on demand if this is read before initialize; initialize then replaces it with a new
     * instance.
     */
    public NameScanList getAuthWorker() {
        if (authWorker == null)
            authWorker = new NameScanList();
        return authWorker;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public DeviceListener getCallback() {
        return callback;
    }

    public ScanResultList getScanner() {
        return scanner;
    }

    public final CardStore getPreferences() {
        return CardStore.getInstance();
    }

    /**
     * Calls updateAuthState twice, so an AuthStatusListener hears two results per call. BLE counts
     * as on only when the stored BLE flag is set and an enabled adapter exists, and it passes 1/1
     * or 1/0; NFC follows the same rule and passes 2/2 or 2/0.
     */
    public final void updateHardwareStates() {
        // Without a context the NFC lookup is impossible and updateAuthState would return anyway.
        if (appContext == null) return;
        boolean bleOn = getPreferences().isBleEnabled() && BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (bleOn)
            updateAuthState(1, 1);
        else
            updateAuthState(1, 0);

        boolean nfcOn = getPreferences().isNfcEnabled() && NfcAdapter.getDefaultAdapter(appContext) != null && NfcAdapter.getDefaultAdapter(appContext).isEnabled();
        if (nfcOn)
            updateAuthState(2, 2);
        else
            updateAuthState(2, 0);
    }

    /**
     * Falls back to appContext when the inherited field is null; setContext keeps the two equal.
     */
    public Context getContext() {
        if (context == null && appContext != null) return appContext;
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        appContext = context;
    }

    /**
     * Needs appContext, which setContext supplies; the intent is built once and kept.
     */
    public final void startNfcService() {
        if (nfcIntent == null) {
            nfcIntent = new Intent(appContext, AcNFCService.class);
        }
        // Any exception from startService is printed and ignored, so initialize goes on to its
        // later steps.
        try {
            appContext.startService(nfcIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects msg as "id,badge": "17,B42" gives id "17" and badge "B42". Fewer than two parts, an
     * unknown id or an empty userId end quietly. Runs on a new thread so the lookup and the
     * network post stay off the caller's thread, and the result of the post is ignored.
     */
    public final void handleDiscoveredUser(String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] parts = msg.split(",");
                if (parts.length > 1) {
                    String id = parts[0];
                    String badge = parts[1];
                    // The local user record is looked up by the first part, and its userId field
                    // is what gets posted.
                    HashMap userInfo = SupremaAc.this.getUserInfo(id);
                    if (userInfo == null) return;
                    String userId = StringUtils.toStringSafe(userInfo.get("userId"));
                    if (!userId.isEmpty()) {
                        UserManagement.getInstance().postDiscoveredUserTryingToSendBadge(userId, badge, new UserManagement.UserManagementListener() {
                            @Override
                            public void onResult() {
                                // Do nothing on success
                            }

                            @Override
                            public void onFailure(String error) {
                                // Do nothing on failure
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public SupremaAc() {
    }

    /**
     * Creates the shared instance on the first call; the static fields are also shared with any
     * instance made through the public constructor.
     */
    public static SupremaAc getInstance() {
        if (instance == null)
            instance = new SupremaAc();
        return instance;
    }

    public void onTick(long l) {

    }

    /**
     * commit writes synchronously, so the value is stored when this returns; nothing happens when
     * prefs are not yet loaded.
     */
    public void setSiteStatus(String siteId, int statusId) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return;
        prefs.edit().putInt("SUPREMA_LAST_SITE_STATUS" + siteId, statusId).commit();
    }

    /**
     * Base class for callback wrappers: onStart, onCardIdRead and onFinish do nothing and the
     * other methods throw, so a subclass that can receive those calls overrides them, as the
     * wrapper in setNfcCallback does.
     */
    public static class CardCallbackAdapter implements CardCallback {
        public void onStart() {
        }

        public void onCardIdRead(String cardId) {
        }

        public void onDataReceived(byte[] data, int len) {
            throw null;
        }

        public void onFinish() {
        }

        public void onErrorCode(int errorCode) {
            throw null;
        }

        public void onStatusChanged(int status) {
            throw null;
        }

        public void onProgress(int progress) {
            throw null;
        }

        public void onResultCode(int code) {
            throw null;
        }
    }

    /**
     * Every method throws, so an instance handed to setNfcCallback must override each method the
     * NFC service may call.
     */
    public static class NfcStateAdapter implements NfcStateListener {
        public void onAuthStateChangedWithFlag(int authState, int isNfcWorking) {
            throw null;
        }

        public void onAuthStateChanged(int authState) {
            throw null;
        }

        public void onError(int errorCode) {
            throw null;
        }
    }

    /**
     * Reports support without checking hardware; hasNfcHce is the method that checks for the host
     * card emulation feature.
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * Cards are presented only while the last SDK licence check passed (expiryValid, set by
     * checkSdkExpiry) and the card holder session holds an active card.
     */
    public boolean isAuthenticated() {
        return expiryValid && isPrimaryValid();
    }

    /**
     * Sets up the SDK in a fixed order: context, key store, preferences, network listener,
     * optional BLE, helper objects, services, card migration, one-time defaults, receivers, UI
     * startup and finally readiness reporting. Returns false only for a null context or a failed
     * key store, and true otherwise.
     */
    public boolean initialize(Context context, String siteId, boolean enableBleService) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (context == null) {
            return false;
        }
        // The context comes first because the key store and everything after it use appContext.
        setContext(context);
        // A failed key store setup returns false before preferences, receivers or services are
        // touched.
        if (!CryptoHelper.initKeyStore(appContext)) {
            FileLogger.logInfo(tag, "Fail to initialize suprema module.");
            return false;
        }
        // Loads the private "SUPREMA" preferences file; until this runs CardStore.prefs is null
        // and the getters here return their defaults.
        CardStore store = CardStore.getInstance();
        store.context = appContext;
        store.prefs = store.context.getSharedPreferences("SUPREMA", Context.MODE_PRIVATE);
        store.slotIndex = 0;
        // A null or empty siteId falls back to the site id saved by the last successful
        // checkSdkExpiry.
        String sid = siteId;
        if (sid == null || sid.isEmpty())
            sid = getPreferences().getSdkValiditySiteId();
        // Registered under "SupremaACSDK"; registerNetworkCallback replaces any listener already
        // stored under that name and calls it at once when the network type is 0.
        registerNetworkCallback(new ReaderStateListener(this, sid), "SupremaACSDK");
        getPreferences().callbackRadio = new RadioStateListener(this);

        // BLE setup is optional; mode 1 is the user mode by setBleMode's labels, and failures are
        // printed while initialization continues.
        if (enableBleService) {
            try {
                BleScanManager.getInstance().initialize(appContext);
                BleScanManager.SingletonHolder.instance.setMode(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These helpers are rebuilt on every call, including the static scanner and keyStore.
        keyManager = new ScanSlots();
        authWorker = new NameScanList();
        scanner = new ScanResultList(appContext);
        keyStore = new ScanManager(appContext);
        // One try covers REST, repository, logger and network setup, so a failure skips the rest
        // of this block but not the rest of initialize.
        try {
            RestApiRequest.getInstance().init(null);
            CardRepository.getInstance().initialize(appContext);
            AppLogger appLogger = AppLogger.getInstance();
            Context loggerContext = appLogger.context = appContext;
            appLogger.logSource = new LogRepository(loggerContext, 0);
            // Pending logs are processed on the logger's own handler once the log source is in
            // place.
            appLogger.handler.post(new PendingLogsRunnable(appLogger, appLogger, appLogger.logSource));
            AcNetworkManager networkManager = AcNetworkManager.getInstance();
            // The connectivity manager and receiver must exist before the registration below; the
            // receiver listens for CONNECTIVITY_CHANGE, and unregisterReceivers removes it again.
            networkManager.connectivityManager = (ConnectivityManager) (networkManager.context = appContext).getSystemService(Context.CONNECTIVITY_SERVICE);
            networkManager.networkChangeReceiver = new AcNetworkManager.NetworkChangeReceiver();
            AcNetworkManager registeredManager = AcNetworkManager.getInstance();
            if (registeredManager.context != null) {
                IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                registeredManager.context.registerReceiver(registeredManager.networkChangeReceiver, networkFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the repository already holds kind-1 card records, a card still in the older store
        // is discarded with saveCardData(null) and is not migrated.
        boolean valid = getPreferences().ensureCardLoaded();
        if (CardRepository.getInstance().hasRecordsKind1() && valid) {
            getPreferences().saveCardData(null);
            valid = false;
        }
        // Moves the stored card into the repository under card id "0" and site "0": the profile
        // comes from the primary slot and the card data from the packet fields. Numeric fields are
        // parsed with Double.valueOf, so "1700000000" becomes 1.7E9; a missing or non-numeric
        // field throws, and this block has no catch.
        if (valid) {
            // The primary slot is reloaded first so that its profile fields describe the stored
            // card.
            keyManager.getPrimary().loadCardData();
            CardPacket packet = getPreferences().loadCardData(false);
            HashMap userProfile = new HashMap<>();
            userProfile.put("department", keyManager.getPrimary().profileId);
            userProfile.put("name", keyManager.getPrimary().profileName);
            userProfile.put("siteName", keyManager.getPrimary().siteName);
            userProfile.put("startDate", keyManager.getPrimary().cardStartDate);
            userProfile.put("endDate", keyManager.getPrimary().cardEndDate);
            userProfile.put("email", keyManager.getPrimary().email);
            userProfile.put("format", keyManager.getPrimary().accountId);
            // Built as a LinkedTreeMap with Double numbers, the same structure setCardData builds,
            // so both paths store identical records.
            LinkedTreeMap cardData = new LinkedTreeMap<>();
            cardData.put("cardNumber", packet.fields.get("CARD_DATA"));
            cardData.put("startDate", Double.valueOf(packet.fields.get("START_DATE_EPOCH")));
            cardData.put("endDate", Double.valueOf(packet.fields.get("END_DATE_EPOCH")));
            cardData.put("refresh", Double.valueOf(packet.fields.get("REFRESH")));
            cardData.put("formatCode", packet.fields.get("FORMAT_CODE"));
            cardData.put("signature", packet.fields.get("SIGNATURE"));
            cardData.put("cardNumberBit", Double.valueOf(packet.fields.get("CARD_DATA_BIT")));
            cardData.put("encType", packet.fields.get("CARD_ENCODING_TYPE"));

            HashMap<String, Object> map = new HashMap<>();
            map.put("cardData", cardData);
            map.put("cardType", "0");
            setCardDataMap(map);
            userProfile.put("siteId", "0");
            CardRepository.getInstance().saveRecordKind2(userProfile, "0");
        }

        // Writes "2.3.33" only when no version is stored or the stored one equals it ignoring
        // case; any other stored version is kept.
        if (getPreferences().getSdkVersion() == null || getPreferences().getSdkVersion().equalsIgnoreCase("2.3.33")) {
            SharedPreferences prefs = getPreferences().prefs;
            if (prefs != null) {
                LogUtil.putString(prefs, "SUPREMA_SDK_VERSION", "2.3.33");
            }
        }

        // While CardStore.needsRssiUpdate reports false, the trigger RSSI list is reset to empty
        // and SUPREMA_KEY_NEED_RSSI_UPDATE is set to true, so the reset happens once.
        if (!getPreferences().needsRssiUpdate()) {
            HashMap<String, Double> rssiMap = new HashMap<>();
            getPreferences().saveTriggerRssiList(rssiMap);
            SharedPreferences prefs = getPreferences().prefs;
            if (prefs != null) {
                prefs.edit().putBoolean("SUPREMA_KEY_NEED_RSSI_UPDATE", true).commit();
            }
        }

        SharedPreferences prefs = getPreferences().prefs;
        // With no prefs this counts as a first run, and because the marker can't be written, the
        // defaults below apply on every call.
        boolean firstRun = prefs != null ? prefs.getBoolean("SUPREMA_FIRST_RUN", true) : true;
        // A first run turns the NFC and BLE flags on and the background flag off, then clears the
        // marker so later runs keep the user's choices.
        if (firstRun) {
            getPreferences().setNfcFlag(true);
            getPreferences().setBleFlag(true);
            if (prefs != null) {
                prefs.edit().putBoolean("SUPREMA_BACKGROUND_FLAG", false).commit();
            }
            if (prefs != null) {
                prefs.edit().putBoolean("SUPREMA_FIRST_RUN", false).commit();
            }
        }

        // Re-apply the stored card name and department
        CardStore cryptStore = CardStore.getInstance();
        // Each value moves only when non-empty: it is set through the store's setter and then its
        // old key is cleared. An error is logged under confirmCryptData and initialization
        // continues.
        try {
            String cardName = "";
            String cardDepartment = "";
            SharedPreferences namePrefs = cryptStore.prefs;
            if (namePrefs != null) {
                try {
                    cardName = namePrefs.getString("SUPREMA_CARD_NAME", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences departmentPrefs = cryptStore.prefs;
            if (departmentPrefs != null) {
                try {
                    cardDepartment = departmentPrefs.getString("SUPREMA_CARD_DEPARTMENT", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cardName != null && !cardName.isEmpty()) {
                cryptStore.setCardUserName(cardName);
                cryptStore.clearCardName();
            }
            if (cardDepartment != null && !cardDepartment.isEmpty()) {
                cryptStore.setCardUserDepartment(cardDepartment);
                cryptStore.clearCardDepartment();
            }
        } catch (Exception e) {
            LogUtil.builder("confirmCryptData ").append(e.getMessage()).toString();
            e.printStackTrace();
        }

        // Registration comes after prefs are loaded; setting receiverRegistered lets
        // notifyAuthState and unregisterReceivers act.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        appContext.registerReceiver(adapterStateReceiver, filter);
        receiverRegistered = true;

        // Runs only when initializeForeground or setUiCallback supplied a UI callback, and that
        // callback must be an ActivityHolder, because the cast below throws otherwise.
        StatusCallback currentUiCallback = uiCallback;
        if (currentUiCallback != null) {
            ActivityHolder holder = (ActivityHolder) currentUiCallback;
            MainActivity activity = holder.activity;
            String activityTag = activity.logTag;
            // appReady is set before the check below, since scanning pauses only when Bluetooth is
            // on and the app is ready.
            activity.registerSdkListener();
            holder.activity.appReady = true;
            if (holder.activity.isBluetoothOn() && holder.activity.appReady) {
                holder.activity.pauseScanning();
            }
            holder.activity.registerSdkCallbacks();
            // The NFC keep-alive flag is stored as true whenever a UI is attached.
            SupremaAc.getInstance().setNfcKeepAlive(true);
            holder.activity.initSession();
            holder.activity.refreshCardStatus();
            // Without an active session the user assignment screen opens; with a session but
            // Bluetooth off, onResumeCheck runs instead.
            if (!holder.activity.hasActiveSession()) {
                holder.activity.openUserAssign();
            } else if (!holder.activity.isBluetoothOn()) {
                holder.activity.onResumeCheck();
            }
            SupremaAc.getInstance().setVerifyCallback(true, new UploadStatusListener(holder));
            // The FCM token is fetched asynchronously and TokenCompleteListener receives the
            // result.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener(holder));
            // When card info isn't loaded yet, the UI shows a loading state, starts a timer and
            // logs the card holder in with argument 2.
            if (!holder.activity.isCardInfoLoaded()) {
                holder.activity.showLoadingOnUi();
                holder.activity.startUserInfoTimer();
                holder.activity.loginCardHolder(2);
            }
            // A card issue report left from earlier is uploaded now; sendCardIssueReport deletes
            // it only after status 1.
            if (SupremaAc.getInstance().hasCardIssueReport()) {
                SupremaAc.getInstance().sendCardIssueReport();
            }
        }
        // Services and managers start last, and updateHardwareStates runs at the very end so the
        // listener receives readiness that reflects the finished setup.
        startNfcService();
        if (enableBleService) {
            BleScanManager.getInstance().startScanTimer();
        }
        AccessLevelManager.initialize(appContext);
        AcLogManager.getInstance().init(appContext);
        updateHardwareStates();
        return true;
    }

    /**
     * Same as initialize with the BLE part enabled.
     */
    public boolean initializeSdk(Context context, String siteId) {
        return initialize(context, siteId, true);
    }

    /**
     * Returns the empty string when prefs are not loaded, the key is absent or the read fails.
     */
    public String getAppVersionName() {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return "";
        try {
            return prefs.getString("SUPREMA_APP_VERSION_NAME_CHECK", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public CardPacket getAuthSession() {
        return authSession;
    }

    /**
     * Passes the flag to CardStore.setTermsOfService; errors are logged, not thrown.
     */
    public void setAutoOpen(boolean enabled) {
        try {
            getPreferences().setTermsOfService(enabled);
        } catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
        }
    }

    /**
     * Delegates to the NFC service singleton.
     */
    public void setNfcEnabled(boolean enabled) {
        AcNFCService.getInstance().setNfcEnabled(enabled);
    }

    /**
     * Passes the flag to CardStore.setMigrationAccessDevice; errors are logged, and
     * isMigrationAccessDevice reads SUPREMA_MIGRATION_ACCESS_DEVICE.
     */
    public void setBleEnabled(boolean enabled) {
        try {
            getPreferences().setMigrationAccessDevice(enabled);
        } catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
        }
    }

    /**
     * Both delays go into one edit and one commit, so they are stored together; nothing happens
     * without prefs.
     */
    public void setVibrationTimes(long firstDelay, long secondDelay) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return;
        prefs.edit().putLong("SUPREMA_VIBRATION_TIME_AT_CERTIFICATION", firstDelay).putLong("SUPREMA_VIBRATION_GUARD_TIME_AT_CERTIFICATION", secondDelay).commit();
    }

    public void setLastCardStatus(String lastUsedCard, int statusId) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return;
        prefs.edit().putInt("SUPREMA_LAST_CARD_STATUS" + lastUsedCard, statusId).commit();
    }

    /**
     * Writes through LogUtil.putString only when prefs are loaded; getAdminEmail reads the same
     * key.
     */
    public void setAdminEmail(String email) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return;
        LogUtil.putString(prefs, "SUPREMA_ADMIN_USER_EMAIL", email);
    }

    /**
     * Stores the key through CardStore.setAppVersionNameCheck; errors are logged, not thrown.
     */
    public void setSdkKey(String key) {
        try {
            getPreferences().setAppVersionNameCheck(key);
        } catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
        }
    }

    public interface ResultCallback<T> {
        void onItemResult(T item, boolean enabled, boolean flag);

        void onResultList(ArrayList<T> list);
    }

    /**
     * Stores the callback on the SupremaAcService singleton.
     */
    public void setServiceListener(SupremaAcService.ServiceCallback callback) {
        SupremaAcService.getInstance().setListener(callback);
    }

    /**
     * Does not call initialize. It sets the static flags that notifyAuthState checks, stores the
     * UI callback that initialize's activity block reads, sets the context and starts the service.
     * Returns true whatever happens, since startService catches its own errors.
     */
    public boolean initializeForeground(Context context, String title, String text, int icon, RemoteViews customLayoutRes, StatusCallback callback) {
        int sdkInt = Build.VERSION.SDK_INT;
        serviceMode = true;
        initialized = true;
        setUiCallback(callback);
        setContext(context);
        startService(text, icon, customLayoutRes, title);
        return true;
    }

    /**
     * Sets the notification content before the start so the service can use it, uses
     * startForegroundService on Android O and later, where plain background service starts are
     * refused, then binds with BIND_AUTO_CREATE and keeps the connection for stopAllServices to
     * unbind.
     */
    public void startService(String text, int icon, RemoteViews views, String title) {
        try {
            SupremaAcService.getInstance().setNotiContent(text, icon, views, title);
            Intent intent = new Intent(getContext(), SupremaAcService.class);
            // The extra "service" carries "SupremaAc_init".
            intent.putExtra("service", tag + "_init");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getContext(), intent);
            } else {
                appContext.startService(intent);
            }
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    FileLogger.logInfo(SupremaAc.this.tag, "onServiceConnected");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    FileLogger.logInfo(SupremaAc.this.tag, "onServiceDisconnected");
                }
            };
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtil.logException(e, LogUtil.builder("startService: "), tag);
        }
    }

    /**
     * Returns null while the static notificationBuilder is unset; otherwise configures it with a
     * tap intent for appContext's class. Android 12 and later require an explicit mutability flag,
     * hence FLAG_MUTABLE there.
     */
    public final Notification.Builder buildNotification(String title, int icon, String text) {
        if (notificationBuilder != null) {
            Intent intent = new Intent(appContext, appContext.getClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            // Ongoing, not auto-cancelled and alerting only once, so repeated updates replace the
            // notification silently.
            notificationBuilder.setSmallIcon(icon).setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);
            return notificationBuilder;
        }
        return null;
    }

    public String getUserName(String userId) {
        return CardRepository.getInstance().getValueByKey(userId);
    }

    /**
     * On first sight (null or 0) stores expiryTime and returns false; later calls compare without
     * storing and return true only when the stored value is smaller. With 1000 stored, 2000 gives
     * true while 1000 or 500 give false; storeTimestamp updates the value.
     */
    public boolean isStaleTimestamp(String cardId, long expiryTime) {
        Long storedValue = CardRepository.getInstance().getExpireTime(cardId);
        if (storedValue == null || storedValue == 0) {
            CardRepository.getInstance().setExpireTime(cardId, expiryTime);
            return false;
        }
        return storedValue.compareTo(expiryTime) < 0;
    }

    public void storeTimestamp(String cardId, long expiryTime) {
        CardRepository.getInstance().setExpireTime(cardId, expiryTime);
    }

    /**
     * Same pattern on the access time, except that first sight returns true; storeAccessTime
     * updates the value.
     */
    public boolean isExpiredBefore(String cardId, long expiryTime) {
        Long storedValue = CardRepository.getInstance().getAccessTime(cardId);
        if (storedValue == null || storedValue == 0) {
            CardRepository.getInstance().setAccessTime(cardId, expiryTime);
            return true;
        }
        return storedValue.compareTo(expiryTime) < 0;
    }

    public void storeAccessTime(String cardId, long expiryTime) {
        CardRepository.getInstance().setAccessTime(cardId, expiryTime);
    }

    /**
     * Same pattern on the last check time, with false on first sight; storeCardTime updates the
     * value.
     */
    public boolean isTimestampOlder(String cardId, long expiryTime) {
        Long storedValue = CardRepository.getInstance().getLastCheckTime(cardId);
        if (storedValue == null || storedValue == 0) {
            CardRepository.getInstance().setLastCheckTime(cardId, expiryTime);
            return false;
        }
        return storedValue.compareTo(expiryTime) < 0;
    }

    public void storeCardTime(String cardId, long expiryTime) {
        CardRepository.getInstance().setLastCheckTime(cardId, expiryTime);
    }

    /**
     * Same pattern on the issue time, with false on first sight; storeCardExpiry updates the
     * value.
     */
    public boolean isSiteTimestampOlder(String cardId, long expiryTime) {
        Long storedValue = CardRepository.getInstance().getIssueTime(cardId);
        if (storedValue == null || storedValue == 0) {
            CardRepository.getInstance().setIssueTime(cardId, expiryTime);
            return false;
        }
        return storedValue.compareTo(expiryTime) < 0;
    }

    public void storeCardExpiry(String cardId, long expiryTime) {
        CardRepository.getInstance().setIssueTime(cardId, expiryTime);
    }

    /**
     * Same pattern on the sync time, with false on first sight; storeAuthTime updates the value.
     */
    public boolean isRecordOlder(String cardId, long expiryTime) {
        Long storedValue = CardRepository.getInstance().getSyncTime(cardId);
        if (storedValue == null || storedValue == 0) {
            CardRepository.getInstance().setSyncTime(cardId, expiryTime);
            return false;
        }
        return storedValue.compareTo(expiryTime) < 0;
    }

    public void storeAuthTime(String cardId, long expiryTime) {
        CardRepository.getInstance().setSyncTime(cardId, expiryTime);
    }

    /**
     * True once a non-zero sync time is stored for the card.
     */
    public boolean hasSyncTime(String cardId) {
        Long storedValue = CardRepository.getInstance().getSyncTime(cardId);
        return storedValue != null && storedValue != 0;
    }

    /**
     * Only asks ServerTimeSync for a fresh server time.
     */
    public void clearExpiry() {
        ServerTimeSync.getInstance().requestServerTime();
    }

    /**
     * Needs both scanner availability and the stored BLE flag; an exception is logged and answered
     * with false.
     */
    public boolean isReadyToScan() {
        try {
            return BleScanManager.getInstance().isScanAvailable() && getPreferences().isBleEnabled();
        } catch (Exception e) {
            FileLogger.logInfo(tag, e.getMessage());
            return false;
        }
    }

    /**
     * Creates the FcmTokenManager singleton if needed and passes msg to it as the token.
     */
    public void logMessage(String msg) {
        if (FcmTokenManager.instance == null) {
            FcmTokenManager.instance = new FcmTokenManager();
        }
        FcmTokenManager.instance.setToken(msg);
    }

    public void setRssiFlag(boolean enabled) {
        getPreferences().setBleFlag(enabled);
    }

    /**
     * Calls notifyAuthState with timestamp 0 for the card.
     */
    public void resetAuthTime(String cardId) {
        notifyAuthState(cardId, 0L);
    }

    public void setShouldRefresh(boolean shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    public boolean getShouldRefresh() {
        return shouldRefresh;
    }

    /**
     * Stores 1 for enabled and 0 for disabled.
     */
    public void setDebugMode(boolean enabled) {
        DebugConfig.mode = enabled ? 1 : 0;
    }

    /**
     * getIssueReport must return a map, since isEmpty is called on it. The report is tagged with
     * method "cardIssue" and uploaded; status 1 removes the stored report, and any other status
     * keeps it for a retry at the next initialize.
     */
    public void sendCardIssueReport() {
        HashMap<String, String> issueReport = getPreferences().getIssueReport();
        if (!issueReport.isEmpty()) {
            String cardId = getLoginId();
            issueReport.put("method", "cardIssue");
            AcLogManager logManager = AcLogManager.getInstance();
            GuardStub resultListener = new GuardStub() {
                @Override
                public void onCode(int status) {
                    if (status == 1) {
                        SharedPreferences prefs = CardStore.getInstance().prefs;
                        if (prefs == null) return;
                        prefs.edit().remove("SUPREMA_CARD_ISSUE_REPORT").commit();
                    }
                }
            };
            // A one-entry payload array built with the login id.
            HashMap[] entries = {logManager.buildPayload(cardId, issueReport)};
            logManager.ensureHost(new ClearingLogUploader(logManager, entries, resultListener));
        }
    }

    /**
     * Any non-empty stored string counts as a pending report.
     */
    public boolean hasCardIssueReport() {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return false;
        String report = prefs.getString("SUPREMA_CARD_ISSUE_REPORT", "");
        return report != null && !report.isEmpty();
    }

    /**
     * A null cardInfo deletes the card and clears the NFC cache; the finally block clears the auth
     * session and the stored card even if clearing the cache throws.
     */
    public void setCardData(CardInfo cardInfo, String cardId) {
        if (cardInfo == null) {
            CardRepository.getInstance().deleteCard(cardId);
            try {
                AcNFCService.getInstance().clearCachedCard();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setAuthSession(null, true);
            }
        } else {
            LogUtil.builder("set card data.").append(cardInfo.toString()).toString();
            // All eight fields are required; if any is null nothing is saved and only readiness is
            // refreshed.
            if (cardInfo.cardNumber != null && cardInfo.startDate != null && cardInfo.endDate != null && cardInfo.refresh != null && cardInfo.cardNumberBit != null && cardInfo.encType != null && cardInfo.formatCode != null && cardInfo.signature != null) {
                LinkedTreeMap cardData = new LinkedTreeMap<>();
                cardData.put("cardNumber", cardInfo.cardNumber);
                cardData.put("startDate", Double.valueOf(cardInfo.startDate));
                cardData.put("endDate", Double.valueOf(cardInfo.endDate));
                cardData.put("refresh", Double.valueOf(cardInfo.refresh));
                cardData.put("formatCode", cardInfo.formatCode);
                cardData.put("signature", cardInfo.signature);
                cardData.put("cardNumberBit", Double.valueOf(cardInfo.cardNumberBit));
                cardData.put("encType", cardInfo.encType);

                HashMap<String, Object> map = new HashMap<>();
                map.put("cardData", cardData);
                map.put("cardType", "0");
                saveCardData(map, cardId);
                boolean nfcFlag = getPreferences().isNfcEnabled();
                getPreferences().setNfcFlag(nfcFlag);
            } else {
                String failure = "fail to set card- please check the card data : " + cardInfo;
            }
        }
        // Both paths end by refreshing readiness, so the listener learns about the change.
        updateHardwareStates();
    }

    /**
     * Uses card id "0", the same id initialize's migration uses.
     */
    public void setPrimaryCardData(CardInfo cardInfo, boolean enabled) {
        setCardData(cardInfo, "0");
    }

    public void setCallback(DeviceListener callback) {
        this.callback = callback;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setUiCallback(StatusCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Stores the device on the scanner as its pending admin target.
     */
    public void startScan(Device device) {
        BleScanManager.getInstance().setPendingAdmin(device);
    }

    public void startScanWithListener(Device device, app.card.ResultCallback listener) {
        BleScanManager.getInstance().startSetup(device, listener);
    }

    public void stopScanning() {
        try {
            BleScanManager.getInstance().stopScanning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values above 2 are clamped to 2, the disabled mode, with a log; 0 is admin and other values
     * count as user by the label, so 5 becomes 2, and negative values pass through unchanged.
     */
    public void setBleMode(int mode) {
        if (mode > 2) {
            FileLogger.logInfo(tag, "Wrong Set mode number");
            mode = 2;
        }
        LogUtil.builder("Set BLE Mode : ").append(mode == 2 ? "DISABLE MODE" : mode == 0 ? "ADMIN MODE" : "USER MODE").toString();
        BleScanManager.getInstance().setMode(mode);
    }

    /**
     * Mode 2 disables BLE; startBleScan later restores the scanner's savedMode.
     */
    public void setBleDisabled() {
        setBleMode(2);
    }

    /**
     * All steps share one try, so an exception at any step is logged and the remaining steps are
     * skipped. The service is stopped before it is unbound, receivers are removed, BLE stops only
     * if a scan ran, the checker threads are interrupted and dropped, and the NFC service stops
     * last.
     */
    public void stopAllServices() {
        try {
            if (appContext != null) {
                SupremaAcService.getInstance().clearNotification();
                Intent serviceIntent = new Intent(getContext(), SupremaAcService.class);
                appContext.stopService(serviceIntent);
                if (serviceConnection != null)
                    appContext.unbindService(serviceConnection);
                unregisterReceivers();
            }
            // The flag is cleared even when appContext is null.
            receiverRegistered = false;
            if (BleScanManager.getInstance().scanWorked)
                BleScanManager.SingletonHolder.instance.stopScanning();
            BleScanManager btManager = BleScanManager.SingletonHolder.instance;
            btManager.scanCheckerThread.interrupt();
            btManager.scanCheckerThread = null;
            btManager.alarmCheckerThread.interrupt();
            btManager.alarmCheckerThread = null;
            Intent n = new Intent(getContext(), AcNFCService.class);
            appContext.stopService(n);
        } catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
        }
    }

    /**
     * A stored card whose packet loads gives true; otherwise kind-1 repository records decide. A
     * stored card with a null packet therefore falls back to the repository. Exceptions give
     * false.
     */
    public boolean hasValidCard() {
        try {
            boolean present = getPreferences().ensureCardLoaded();
            if (present && getPreferences().loadCardData(false) == null) {
                present = false;
            }
            return !present ? CardRepository.getInstance().hasRecordsKind1() : present;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pauses scanning first and then leaves disabled mode if it is active.
     */
    public void startBleScan() {
        BleScanManager.getInstance().pauseScanning();
        // Leave disabled mode and restore the previous BLE mode
        BleScanManager btManager = BleScanManager.SingletonHolder.instance;
        if (btManager.mode == 2) {
            btManager.mode = btManager.savedMode;
        }
    }

    public boolean isAdvertising() {
        return BleScanManager.getInstance().isAdvertising();
    }

    /**
     * Only stops advertising.
     */
    public void resumeScan() {
        BleScanManager.getInstance().stopAdvertising();
    }

    /**
     * When the background flag is off, going to the background switches BLE to mode 2; with the
     * flag on the mode is left alone and scanning goes on.
     */
    public void onPauseEvent() {
        LogUtil.builder("onPauseEvent > background ble flag : ").append(SupremaAc.getInstance().getPreferences().isBackground()).toString();
        inBackground = true;
        if (!SupremaAc.getInstance().getPreferences().isBackground()) {
            setBleDisabled();
        }
    }

    /**
     * With the BLE flag on, startBleScan restores the mode that onPauseEvent disabled; with it
     * off, disabled mode stays.
     */
    public void onResumeEvent() {
        LogUtil.builder("onResumeEvent ble flag enabled ? :").append(getPreferences().isBleEnabled()).toString();
        inBackground = false;
        if (getPreferences().isBleEnabled()) {
            startBleScan();
        }
    }

    public void onIdle() {
    }

    public void onSessionReset(String cardId) {
    }

    /**
     * Appends the key to the stored issue report that sendCardIssueReport uploads.
     */
    public void setUserKey(String userKey) {
        getPreferences().appendIssueReport(userKey);
    }

    public void setAuthListener(AuthStatusListener listener) {
        authListener = listener;
    }

    /**
     * Uses the repository's last used card as the card id.
     */
    public HashMap<String, Object>[] getCardRecords() {
        return refreshCardRecords(CardRepository.getInstance().lastUsedCard);
    }

    /**
     * Readiness is refreshed first, so the AuthStatusListener is notified before the records are
     * returned.
     */
    public HashMap<String, Object>[] refreshCardRecords(String cardId) {
        updateHardwareStates();
        return CardRepository.getInstance().loadRecordListKind1(cardId);
    }

    public RestApiRequest getRestApi() {
        return RestApiRequest.getInstance();
    }

    /**
     * Mutates the caller's map: adds status strings such as bleStatus "true", networkStatus "1",
     * cardCount "2" and type "8", attaches the BLE and NFC status maps by reference, and saves the
     * result to the log store for flushPendingRequests to upload. Errors, including a null map,
     * are printed.
     */
    public void sendEventWithData(int eventId, String rawJson, HashMap paramsMap) {
        try {
            String bleStatus = "" + isBleScanning();
            String nfcStatus = "" + isNfcAvailable();
            String networkStatus = "" + getNetworkStatus();
            String locationStatus = "" + isGpsEnabled();
            String cardCount = "" + CardRepository.getInstance().listCardIds().length;
            paramsMap.put("bleStatus", bleStatus);
            paramsMap.put("nfcStatus", nfcStatus);
            paramsMap.put("networkStatus", networkStatus);
            paramsMap.put("locationStatus", locationStatus);
            paramsMap.put("cardCount", cardCount);
            paramsMap.put("type", "" + eventId);
            BleScanManager.getInstance();
            paramsMap.put("bleLastConnectSequence", BleScanManager.bleStatusMap);
            AcNFCService.getInstance();
            paramsMap.put("nfcLastConnectSequence", AcNFCService.attributes);
            AcLogManager logManager = AcLogManager.getInstance();
            HashMap entry = logManager.buildPayload(rawJson, paramsMap);
            logManager.logStore.saveReport(eventId, rawJson, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendEventWithData, but starts from a new map holding one pair; a key equal to a
     * status key is overwritten by the status value.
     */
    public void sendEventWithStatusPair(int eventId, String rawJson, String dataKey, String dataValue) {
        try {
            HashMap paramsMap = new HashMap<>();
            paramsMap.put(dataKey, dataValue);
            String bleStatus = "" + isBleScanning();
            String nfcStatus = "" + isNfcAvailable();
            String networkStatus = "" + getNetworkStatus();
            String locationStatus = "" + isGpsEnabled();
            String cardCount = "" + CardRepository.getInstance().listCardIds().length;
            paramsMap.put("bleStatus", bleStatus);
            paramsMap.put("nfcStatus", nfcStatus);
            paramsMap.put("networkStatus", networkStatus);
            paramsMap.put("locationStatus", locationStatus);
            paramsMap.put("cardCount", cardCount);
            paramsMap.put("type", "" + eventId);
            BleScanManager.getInstance();
            paramsMap.put("bleLastConnectSequence", BleScanManager.bleStatusMap);
            AcNFCService.getInstance();
            paramsMap.put("nfcLastConnectSequence", AcNFCService.attributes);
            AcLogManager logManager = AcLogManager.getInstance();
            HashMap entry = logManager.buildPayload(rawJson, paramsMap);
            logManager.logStore.saveReport(eventId, rawJson, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes straight to addLog, without the status fields.
     */
    public void sendEventWithPair(int eventId, String responseJson, String dataKey, String dataValue) {
        try {
            HashMap paramsMap = new HashMap<>();
            paramsMap.put(dataKey, dataValue);
            AcLogManager.getInstance().addLog(eventId, responseJson, paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendEventMap(int eventId, String responseJson, HashMap params) {
        try {
            AcLogManager.getInstance().addLog(eventId, responseJson, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored report that matches eventId and the data; nothing is sent.
     */
    public void sendEvent(int eventId, String rawLogData) {
        AcLogManager.getInstance().logStore.deleteReport(eventId, rawLogData);
    }

    /**
     * Uses a new empty map, so the report holds only the status fields.
     */
    public void sendEventWithoutData(int eventId, String rawJson) {
        sendEventWithData(eventId, rawJson, new HashMap());
    }

    /**
     * BLE scan records are first saved as event 8 under discoverPeripherals so they travel with
     * this upload; clearScanResults, not this method, clears them. All stored reports then go to
     * one LogUploader, and when none are stored callback.onCode(0) runs at once.
     */
    public void flushPendingRequests(GuardStub callback) {
        List<HashMap> records = BleScanManager.getInstance().scanRecords;
        if (!records.isEmpty()) {
            HashMap map = new HashMap<>();
            map.put("discoverPeripherals", records);
            sendEventWithData(8, "", map);
        }
        AcLogManager mgr = AcLogManager.getInstance();
        HashMap<String, Object>[] pendingLogs = mgr.logStore.getAllReports();
        for (int i = 0; i < pendingLogs.length; i++) {
        }
        if (pendingLogs.length > 0) {
            mgr.ensureHost(new LogUploader(mgr, pendingLogs, callback));
        } else {
            callback.onCode(0);
        }
    }

    public void clearScanResults() {
        BleScanManager.getInstance().scanRecords.clear();
    }

    public void fetchUsersWhoFoundMe(String userId, UserManagement.UserManagementListener callback) {
        UserManagement.getInstance().getUsersWhoFoundMe(userId, callback);
    }

    /**
     * Passes an empty filter map, so no filter applies.
     */
    public void getWholeUserList(String userId, int page, int size, UserManagement.UserManagementListener listener) {
        HashMap filterMap = new HashMap<>();
        UserManagement.getInstance().getWholeUserList(userId, page, size, filterMap, listener);
    }

    public void getWholeUserListFiltered(String userId, int page, int size, HashMap filterMap, UserManagement.UserManagementListener listener) {
        UserManagement.getInstance().getWholeUserList(userId, page, size, filterMap, listener);
    }

    public void getAccessLevelFromCloud(String siteId, RestApiRequest.RestApiStatusListener listener) {
        RestApiRequest.getInstance().getAccessLevelFromCloud(siteId, listener);
    }

    public void getAccessLevelsFromCloud(String siteId, String userId, RestApiRequest.RestApiStatusListener listener) {
        RestApiRequest.getInstance().getAccessLevelsFromCloud(siteId, userId, listener);
    }

    public void getReceivedBadges(String userId, UserManagement.UserManagementListener listener) {
        UserManagement.getInstance().getReceivedBadges(userId, listener);
    }

    public void postSendBadges(String userId, ArrayList badges, UserManagement.UserManagementListener listener) {
        UserManagement.getInstance().postSendBadges(userId, badges, listener);
    }

    /**
     * Network type 1 is what counts as Wi-Fi here.
     */
    public boolean isWifiNetwork() {
        return AcNetworkManager.getInstance().getNetworkType() == 1;
    }

    /**
     * Returns the scanner mode (0 admin, 1 user, 2 disabled by setBleMode's labels), not the
     * static authState.
     */
    public int getAuthState() {
        return BleScanManager.getInstance().mode;
    }

    /**
     * Needs receiverRegistered from initialize and initialized from initializeForeground. In
     * service mode the service updates its notification; otherwise a local notification with an
     * empty title, notifyType as icon and siteId as text is posted, always under id 999.
     */
    public void notifyAuthState(String siteId, long timestamp) {
        if (!receiverRegistered)
            return;
        String logTag = tag;
        boolean isDev = EnvConfig.isDev;
        if (initialized) {
            if (serviceMode) {
                SupremaAcService.getInstance().updateNotification(siteId, timestamp);
            } else {
                try {
                    if (buildNotification("", notifyType, siteId) != null) {
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    } else {
                        FileLogger.logInfo(tag, "mBuilder is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logError(e, LogUtil.builder("updateAuthStateNoti: "), tag);
                }
            }
        } else {
            FileLogger.logInfo(logTag, "updateAuthStateNoti: Need init(ctx, boolean, ...)");
        }
    }

    /**
     * The static session is set first; with checkCard the packet is stored and then the primary
     * slot reloads, and that order lets the slot read the new data. A null packet with checkCard
     * clears both, and keyManager must exist when checkCard is true.
     */
    public void setAuthSession(CardPacket packet, boolean checkCard) {
        authSession = packet;
        if (checkCard) {
            getPreferences().saveCardData(packet);
        }
        if (checkCard) {
            getKeyManager().getPrimary().loadCardData();
        }
        if (packet != null) {
            packet.buildPacket();
        }
    }

    /**
     * False until initialize has created keyManager, or while it has no primary slot.
     */
    public boolean isPrimaryValid() {
        if (getInstance() != null && getInstance().getKeyManager() != null && getInstance().getKeyManager().getPrimary() != null) {
            return getInstance().getKeyManager().getPrimary().isCardActive();
        }
        return false;
    }

    public void loginAdmin(char[] userId, char[] password, RestApiRequest.RestApiStatusListener listener) {
        SupremaAc.getInstance().getRestApi().logInAdmin(userId, password, listener);
    }

    /**
     * Saves the map under card id "0".
     */
    public void setCardDataMap(HashMap<String, Object> map) {
        saveCardData(map, "0");
    }

    /**
     * Card data is stored as a kind-1 repository record.
     */
    public void saveCardData(HashMap<String, Object> map, String cardId) {
        CardRepository.getInstance().saveRecordKind1(map, cardId);
    }

    public HashMap<String, Object> getCardInfo(String cardId) {
        return CardRepository.getInstance().loadRecordKind2(cardId);
    }

    public String[] getCardRecordNames(String siteId) {
        return AccessLevelManager.getInstance().getCustomAccessLevelIds(siteId);
    }

    public HashMap getUserInfo(String cardId) {
        return CardRepository.getInstance().loadRecordKind3(cardId);
    }

    public HashMap getAllRecords() {
        return CardRepository.getInstance().loadFirstRecordKind0();
    }

    public HashMap[] getAllUsers() {
        return CardRepository.getInstance().loadRecordsKind3();
    }

    public HashMap[] getAllSiteRecords() {
        return CardRepository.getInstance().loadRecordsKind2();
    }

    public HashMap[] getAllCardRecords() {
        return CardRepository.getInstance().loadRecordsKind0();
    }

    public HashMap getUserMap(String cardId) {
        return CardRepository.getInstance().loadRecordKind0(cardId);
    }

    public long updateRecordTime(String dataKey) {
        return AccessLevelManager.getInstance().countCardData(dataKey);
    }

    public long getRecordTime(String dataKey) {
        return AccessLevelManager.getInstance().countAccessLevelRecords(dataKey);
    }

    /**
     * Access level ids valid at server time are deduplicated in first-seen order and only those in
     * -128..127 are kept. The array is sized to the set, so dropped ids leave trailing zeros: [5,
     * 300, 5, 7] gives {5, 300, 7} and then [5, 7, 0]. Elements must be Long or the loop throws.
     */
    public byte[] getAccessLevelBytes(String siteId, String userId) {
        long now = ServerTimeSync.getInstance().getServerTimeMillis();
        ArrayList list = AccessLevelManager.getInstance().getAccessLevelIds(siteId, userId, now);
        Set set = new LinkedHashSet<>(list);
        byte[] bytes = new byte[set.size()];
        int index = 0;
        for (Long value : (Set<Long>) set) {
            // Only values that fit in a signed byte are kept
            if (value >= -128L && value < 128L) {
                bytes[index] = value.byteValue();
                index++;
            }
        }
        return bytes;
    }

    /**
     * Installs a wrapper on the BLE manager: card id reads go to handleDiscoveredUser instead of
     * the listener, and all other events are forwarded, so listener must be non-null when they
     * arrive. nfcListener is stored statically on AcNFCService, replacing the previous one.
     */
    public void setNfcCallback(CardCallbackAdapter listener, NfcStateAdapter nfcListener) {
        BleScanManager.getInstance().listener = new CardCallbackAdapter() {
            @Override
            public void onCardIdRead(String id) {
                SupremaAc.this.handleDiscoveredUser(id);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onErrorCode(int errorCode) {
                listener.onErrorCode(errorCode);
            }

            @Override
            public void onDataReceived(byte[] data, int len) {
                listener.onDataReceived(data, len);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public void onStatusChanged(int status) {
                listener.onStatusChanged(status);
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onResultCode(int code) {
                listener.onResultCode(code);
            }
        };
        AcNFCService.statusListener = nfcListener;
    }

    /**
     * Sets both the listener and the enabled flag on the AppLogger singleton.
     */
    public void setVerifyCallback(boolean enabled, GuardStub listener) {
        AppLogger.getInstance().listener = listener;
        AppLogger.getInstance().enabled = enabled;
    }

    /**
     * Needs a local user record for the card and does nothing without one; advertising starts with
     * the card id and the stored userId.
     */
    public void startCardSession(String cardId) {
        try {
            HashMap userInfo = getUserInfo(cardId);
            if (userInfo == null) return;
            String userId = StringUtils.toStringSafe(userInfo.get("userId"));
            BleScanManager.getInstance().startAdvertising(cardId, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls AcNFCService.loadCard and prints any error.
     */
    public void stopNfc() {
        try {
            AcNFCService.getInstance().loadCard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous check against server time, with an inclusive window: start 1000 and end 2000
     * are valid at 2000 and invalid at 2001. Success stores the site id, which initialize later
     * falls back to, and the check time; failure leaves both stored values as they were.
     */
    public final void checkSdkExpiry(String siteId) {
        RestApiRequest.getInstance().getSDKExpiryDate(siteId, new RestApiRequest.RestApiResultExpirySDKListener() {
            @Override
            public void onProcess(long startTime, long endTime) {
                long now = ServerTimeSync.getInstance().getServerTimeMillis();
                SupremaAc.this.expiryValid = startTime <= now && now <= endTime;
                if (SupremaAc.this.expiryValid) {
                    CardStore.getInstance().setSdkValiditySiteId(siteId);
                    CardStore.getInstance().setLastValidityCheckTime(now);
                }
            }
        });
    }

    /**
     * Type 1 updates BLE and type 2 updates NFC; any other type changes neither but still reports
     * the current result.
     */
    public void updateAuthState(int type, int state) {
        AuthStatusListener listener;
        int result;
        try {
            if (appContext == null) return;
            // For BLE, state 1 gives 1 when the flag is on and the adapter enabled, or 0 plus a
            // reset of lastNotifiedState; state 4 gives 4, and any other state gives 0.
            if (type == 1) {
                if (state == 1) {
                    if (CardStore.getInstance().isBleEnabled() && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        bleState = type;
                    } else {
                        bleState = 0;
                        BleScanManager.lastNotifiedState = 0;
                        String bleMessage = "ble AuthState: flag: " + CardStore.getInstance().isBleEnabled() + " enabled " + BluetoothAdapter.getDefaultAdapter().isEnabled();
                    }
                } else if (state != 4) {
                    bleState = 0;
                } else {
                    bleState = state;
                }
                String bleStateMessage = "type: " + (type == 1 ? "BLE" : "OTHER") + " IS BLE WORKED SCAN: " + (state == 1 ? "WORK" : "NO") + " mBleState: " + bleState;
            } else if (type == 2) {
                // For NFC, any non-zero state gives 2 when the flag is on and the adapter enabled,
                // and 0 otherwise.
                if (state != 0) {
                    if (CardStore.getInstance().isNfcEnabled() && NfcAdapter.getDefaultAdapter(appContext).isEnabled()) {
                        nfcState = type;
                    } else {
                        nfcState = 0;
                        String nfcMessage = "nfc AuthState: flag: " + CardStore.getInstance().isNfcEnabled() + " enabled " + NfcAdapter.getDefaultAdapter(appContext).isEnabled();
                    }
                } else {
                    nfcState = 0;
                }
                String nfcStateMessage = "AuthState NFC: " + state + " mNFCState: " + nfcState;
            }
            // The combined state is reported only while a valid card exists; otherwise -1 is sent.
            // The listener is the registered AuthStatusListener.
            if (hasValidCard()) {
                // When all three are 0 the sum is 0 as well, so authState always ends as bleState
                // + nfcState: BLE 1 with NFC 2 gives 3, and BLE 4 with NFC 0 gives 4.
                if (authState != 0 || bleState != 0 || nfcState != 0) {
                    authState = bleState + nfcState;
                    String authMessage = "mAuthState: " + authState;
                }
                // Without a listener the states are still updated but nothing is reported.
                if (authListener == null) return;
                listener = authListener;
                result = authState;
            } else {
                if (authListener == null) return;
                listener = authListener;
                result = -1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.logError(e2, LogUtil.builder("setAuthState: "), tag);
            return;
        }
        // The listener call has its own catch, so a throwing listener is logged and does not undo
        // the state update.
        AuthStatusListener handler = listener;
        try {
            handler.onAuthStateChanged(result);
        } catch (Exception e2) {
            e2.printStackTrace();
            LogUtil.logError(e2, LogUtil.builder("setAuthState: "), tag);
        }
    }

    public String queryString(String cardId, String logData) {
        return AccessLevelManager.getInstance().queryString(cardId, logData);
    }

    /**
     * Checks repository records first and the stored card second; when a card exists and a context
     * is set, the NFC card reloads and the service starts.
     */
    public boolean isCardValid() {
        boolean present = CardRepository.getInstance().hasRecordsKind1();
        if (!present) {
            present = getPreferences().ensureCardLoaded();
        }
        if (appContext != null && present) {
            stopNfc();
            startNfcService();
        }
        return present;
    }

    /**
     * Returns the stored background flag.
     */
    public boolean isBleReady() {
        return getPreferences().isBackground();
    }

    public void setBackgroundFlag(boolean enabled) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return;
        prefs.edit().putBoolean("SUPREMA_BACKGROUND_FLAG", enabled).commit();
    }

    public void setNfcKeepAlive(boolean enabled) {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return;
        prefs.edit().putBoolean("SUPREMA_NFC_KEEP_ALIVE_FLAG", enabled).commit();
    }

    /**
     * Defaults to true when prefs are not loaded, the key is absent or the read fails.
     */
    public boolean isNfcKeepAlive() {
        boolean value = true;
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return value;
        try {
            return prefs.getBoolean("SUPREMA_NFC_KEEP_ALIVE_FLAG", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Checks the host card emulation feature; false without a context or package manager.
     */
    public boolean hasNfcHce() {
        Context current = appContext;
        if (current != null) {
            PackageManager packageManager = current.getPackageManager();
            if (packageManager != null)
                return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
        }
        return false;
    }

    /**
     * Removes every trace of a card: stored card for id "0", key-value entry, the card and its
     * kind-0, kind-2 and kind-3 records, status keys, template and access levels. Then it disables
     * BLE and reports -1 when nothing usable is left.
     */
    public void removeUser(String cardId) {
        try {
            if (cardId.equals("0")) {
                getPreferences().saveCardData(null);
            }
        } catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
        }
        // The kind-0 record's cardId field names the key-value entry, so it is read before that
        // record is deleted.
        HashMap local = getUserMap(cardId);
        if (local != null) {
            String storedCardId = StringUtils.toStringSafe(local.get("cardId"));
            CardRepository.getInstance().deleteKeyValue(storedCardId);
        }
        CardRepository.getInstance().deleteCard(cardId);
        CardRepository.getInstance().deleteRecordKind2(cardId);
        CardRepository.getInstance().deleteRecordKind0(cardId);
        CardRepository.getInstance().deleteRecordKind3(cardId);
        // Removes both status keys built with this card id, matching getLastCardStatus and
        // setSiteStatus.
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs != null) {
            prefs.edit().remove("SUPREMA_LAST_CARD_STATUS" + cardId).commit();
        }
        if (prefs != null) {
            prefs.edit().remove("SUPREMA_LAST_SITE_STATUS" + cardId).commit();
        }
        getPreferences().clearCardTemplate(cardId);
        // Access level removal runs on a new thread and may finish after this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccessLevelManager.getInstance().removeAccessLevels(cardId);
                AccessLevelManager.getInstance().removeCardData(cardId);
            }
        }).start();
        // When the last kind-1 record is gone, BLE is disabled and the biometric, PIN and pattern
        // 2FA usage settings are cleared.
        if (!CardRepository.getInstance().hasRecordsKind1()) {
            SupremaAc.getInstance().setBleDisabled();
            CardStore store = CardStore.getInstance();
            store.clearUsage2faBiometric();
            store.clearUsage2faPin();
            store.clearUsage2faPattern();
        }
        // With no valid card left, the listener receives -1 directly, the same value
        // updateAuthState sends in that case.
        if (!hasValidCard()) {
            AuthStatusListener listener = authListener;
            if (listener != null) {
                listener.onAuthStateChanged(-1);
            }
        }
    }

    public boolean isBleScanActive() {
        return BleScanManager.getInstance().isScanAvailable();
    }

    public void removeCardRecord(String cardId) {
        AccessLevelManager.getInstance().removeAccessLevel2(cardId);
    }

    /**
     * Sets the last used card to cardId and then reloads the NFC card through stopNfc.
     */
    public void removeCard(String cardId) {
        CardRepository.getInstance().setLastUsedCard(cardId);
        stopNfc();
    }

    public boolean isMigrationAccessDevice() {
        SharedPreferences prefs = getPreferences().prefs;
        if (prefs == null) return false;
        try {
            return prefs.getBoolean("SUPREMA_MIGRATION_ACCESS_DEVICE", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the user record of the login id; false when there is none or the field isn't true.
     */
    public boolean isTagOnly() {
        HashMap userMap = getCurrentUserMap();
        return userMap != null && StringUtils.toBoolean(userMap.get("tagOnly"));
    }

    public boolean isUseBadge() {
        HashMap userMap = getCurrentUserMap();
        return userMap != null && StringUtils.toBoolean(userMap.get("useBadge"));
    }

    public HashMap getCurrentUserMap() {
        return getUserInfo(getLoginId());
    }

    public boolean isBleScanning() {
        return BleScanManager.getInstance().scanWorked;
    }

    public boolean isNfcAuthEnabled() {
        return getPreferences().isNfcEnabled();
    }

    public boolean isBleFlagSet() {
        return getPreferences().isBleEnabled();
    }

    /**
     * No adapter gives false; with an adapter the stored NFC flag decides; any exception gives
     * false.
     */
    public boolean isNfcAvailable() {
        try {
            NfcManager nfcManager = (NfcManager) appContext.getSystemService(Context.NFC_SERVICE);
            boolean nfcAvailable = nfcManager.getDefaultAdapter() != null;
            if (nfcAvailable) return getPreferences().isNfcEnabled();
            return nfcAvailable;
        } catch (Exception e) {
            e.getMessage();
            boolean isDev = EnvConfig.isDev;
        }
        return false;
    }

    /**
     * Listeners are keyed by identifier, so registering again replaces the old one; only network
     * type 0 triggers an immediate call.
     */
    public void registerNetworkCallback(GuardCallback listener, String identifier) {
        AcNetworkManager networkManager = AcNetworkManager.getInstance();
        networkManager.listeners.put(identifier, listener);
        int status = networkManager.getNetworkType();
        if (status == 0) {
            listener.onResult(status);
        }
    }

    /**
     * A boxed Boolean that is false when the provider check throws.
     */
    public final Boolean isGpsEnabled() {
        LocationManager mLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = false;
        try {
            gpsProvider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        return gpsProvider;
    }

    public int getNetworkStatus() {
        return AcNetworkManager.getInstance().getNetworkType();
    }

    /**
     * Acts only while registered with a context, and clears the flag in every case; the network
     * receiver has its own try so the alarm is still cancelled if that unregistration fails.
     */
    public void unregisterReceivers() {
        if (receiverRegistered && appContext != null) {
            try {
                appContext.unregisterReceiver(adapterStateReceiver);
                AcNetworkManager networkManager = AcNetworkManager.getInstance();
                Context networkContext = networkManager.context;
                if (networkContext != null) {
                    try {
                        networkContext.unregisterReceiver(networkManager.networkChangeReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                BleScanManager.getInstance().cancelAlarm();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        receiverRegistered = false;
    }

    /**
     * Asks AppLogger to upload its pending logs.
     */
    public void cancelPendingWork() {
        AppLogger.getInstance().uploadPendingLogs();
    }

    public void setNfcFlag(boolean enabled) {
        getPreferences().setNfcFlag(enabled);
    }

    public interface SdkCallback {
        void onRadioStateChanged(String scanType, int enabled);
    }

    /**
     * The UI side handed to initializeForeground; initialize reads it as the ActivityHolder.
     */
    public interface StatusCallback {
    }

    /**
     * Receives -1 when there is no valid card, otherwise bleState + nfcState, which is 0, 1, 2, 3,
     * 4 or 6.
     */
    public interface AuthStatusListener {
        void onAuthStateChanged(int authState);
    }

    /**
     * Event callback for card reads and transfers; setNfcCallback installs an implementation on
     * the BLE manager.
     */
    public interface CardCallback {
        void onStart();

        void onCardIdRead(String cardId);

        void onDataReceived(byte[] data, int len);

        void onFinish();

        void onErrorCode(int errorCode);

        void onStatusChanged(int status);

        void onProgress(int progress);

        void onResultCode(int code);
    }

    /**
     * NFC state callback that setNfcCallback stores on AcNFCService.
     */
    public interface NfcStateListener {
        void onAuthStateChangedWithFlag(int authState, int isNfcWorking);

        void onAuthStateChanged(int authState);

        void onError(int errorCode);
    }

    /**
     * Told once whether a GATT registration finished successfully.
     */
    public interface CallbackMarker {
        void onFinished(boolean success);
    }

}

/*
 * Hosts the card home screen of an access-card app and ties the SDK singleton to the UI,
 * notifications and server calls. onCreate registers time, app-broadcast and Bluetooth receivers,
 * sets up SDK listeners, views and click handlers, starts a server resource request and reads any
 * dynamic link in the launch intent. onDestroy unregisters what was registered and exits the
 * process. Card holder login runs through loginCardHolder, loadCardHolderInfo or loadUserInfo,
 * requestAccessLevels, initSession and the card pager, and startUserInfoTimer retries it every 20
 * seconds until card data is present. A dynamic link waits in the static deepLinkUri until the app
 * is unlocked and a session exists; handleDeepLink then routes it to the passcode screen or a
 * card-auth request.
 */
package com.brimerix.sybeTia;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.internal.LinkedTreeMap;
import app.card.GuardCallback;
import app.card.CardStore;
import app.card.CardRepository;
import app.card.EnvConfig;
import app.ble.scan.BleScanManager;
import app.card.ApiConstants;
import app.card.packet.JsonConverter;
import app.card.packet.StringUtils;
import app.card.packet.FileLogger;
import app.card.packet2.Session;
import app.logupload.AcLogManager;
import app.sybetia.DelayedTaskScheduler;
import app.sybetia.ActivityHolder;
import app.sybetia.PermissionRequestTask;
import app.sybetia.AuthStatusListener;
import app.sybetia.DismissDialogListener;
import app.sybetia.OpenSettingsTask;
import app.sybetia.AuthResultListener;
import app.sybetia.CredentialBroadcastReceiver;
import app.sybetia.PermissionHelper;
import app.sybetia.NotificationController;
import app.sybetia.GlobalFlags;
import app.listener.TextListener;
import app.dialog.DialogHelper;
import app.listeners.CardPagerManager;
import app.common.NotificationHelper;
import app.util.LogUtil;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiModule;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.firebase.MessagingService;
import com.brimerix.sybeTia.scene.AcScene;
import com.brimerix.sybeTia.scene.Passcode;
import com.brimerix.sybeTia.scene.PatternLock;
import com.brimerix.sybeTia.scene.PinCodeLock;
import com.brimerix.sybeTia.scene.Setting;
import com.brimerix.sybeTia.scene.UserAsign;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity extends AcScene implements TextListener, LifecycleObserver, GuardCallback {
    /**
     * Static, so a link found by one instance stays set across activity recreation within the
     * process. handleDeepLink reads it but does not clear it; only clearDeepLink nulls it, so
     * onResumeCheck handles it again while it remains set.
     */
    public static Uri deepLinkUri;
    /**
     * Created in onCreate only after the early-finish check. onDestroy therefore treats a non-null
     * value as the sign that timeChangeReceiver was registered. It also runs the delayed deep-link
     * step in onActivityResult.
     */
    public DelayedTaskScheduler backgroundExecutor;
    /**
     * Static and shared by every instance; each onCreate adds the three time actions to it again
     * before registering timeChangeReceiver with it.
     */
    public static  IntentFilter timeChangeFilter = new IntentFilter();
    public String logTag = MainActivity.class.getSimpleName();
    public View mainView;
    public Context appContext;
    /**
     * Gate for showBluetoothPopup. It is true while a Bluetooth dialog is up or the activity is
     * paused, so no second dialog is queued. onResume and the dialog's button reset it.
     */
    public Boolean popupShowing = false;

    /**
     * Must be true, together with appReady, before checkBluetoothState does anything; it also
     * makes handleDeepLink start the blinking loading text.
     */
    public Boolean bleReady = false;
    public boolean enrollPending = false;
    public Snackbar snackbar;
    /**
     * Site of the last deep link that carried a non-empty siteId. describeCardLoadError uses it to
     * look for cards already issued there; while it is empty no site lookup is made.
     */
    public String siteId = "";
    /**
     * Set only by verifyAppSignature, and only when both the local hash and the server's list are
     * known. While it is false, onResult(1) and onResumeCheck fetch the signing key again.
     */
    public boolean signatureValid = false;

    /**
     * Version name from the last parsed checkLatestVersion response; the banner's close button
     * hands it to setSdkKey.
     */
    public String latestVersion = null;
    public RelativeLayout versionCheckLayout;
    public ImageView versionCheckCloseImage;
    public TextView versionCheckText;

    public ConstraintLayout mainLayout;
    public ImageView settingsImage;
    public ConstraintLayout loadingLayout;
    public TextView loadingMessageText;
    public NotificationManager notificationManager;
    public NotificationChannel notificationChannel;
    public NotificationCompat.Builder notificationBuilder;
    public RemoteViews remoteViews;
    public PendingIntent contentPendingIntent;

    /**
     * Non-null only while a retry timer from startUserInfoTimer is scheduled.
     */
    public Timer userInfoTimer;
    public CardPagerManager.CardEventListener cardStateListener;

    /**
     * Clears the SDK's stored expiry when the clock or the time zone changes. ACTION_TIME_TICK is
     * also in the filter but matches neither branch, so each minute tick has no effect.
     */
    public final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                SupremaAc.getInstance().clearExpiry();
            }
        }
    };

    /**
     * Starts the blinking loading animation on the card-loading message and skips it before
     * setContentView has bound the view. onResume and refreshCardStatus set the view back to GONE.
     */
    public final void showLoadingText() {
        if (loadingMessageText != null) {
            loadingMessageText.setVisibility(View.VISIBLE);
            Animation blinkAnimation = AnimationUtils.loadAnimation(appContext, R.anim.loading);
            loadingMessageText.startAnimation(blinkAnimation);
        }
    }

    // 메인 스레드 Handler 생성
    {
        new Handler();
    }

    /**
     * Must be true for onResume to open the user-assign screen, for checkBluetoothState to act and
     * for onForeground to show the lock screen.
     */
    public Boolean appReady = false;
    public BroadcastReceiver uiEventReceiver = null;
    /**
     * Set by showLoadingOverlay so that each loader attaches the card pager to mainLayout only
     * once.
     */
    public Boolean loadingShown = false;
    public Vibrator vibrator = null;


    // 20초마다 사용자 정보 수신 여부 확인
    public final void startUserInfoTimer()  {
        // Cancels any earlier timer first, so only one retry loop runs. The task first fires 20 s
        // after the call and then every 20 s on the Timer's own thread. Each run calls
        // loginCardHolder(2) while isCardInfoLoaded() is false and cancels the timer once it turns
        // true. loadUserInfo also stops it after a status 0 or 200 response.
        try {
            stopUserInfoTimer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isCardInfoLoaded()) {
                        // 사용자 정보 재요청
                        loginCardHolder(2);
                    } else {
                        stopUserInfoTimer();
                    }
                }
            };
            userInfoTimer = new Timer();
            userInfoTimer.schedule(timerTask, 20000, 20000);
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.startLog("Failed to start get user info timer "), logTag);
        }
    }

    /**
     * Cancelling lets the Timer thread end after any task that is running. The field is nulled in
     * every case, so a later startUserInfoTimer always builds a new Timer.
     */
    public final void stopUserInfoTimer()  {
        try {
            if (userInfoTimer != null) {
                userInfoTimer.cancel();
            }
            userInfoTimer = null;
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.startLog("Failed to stop get user info timer "), logTag);
        }
    }

    // 카드 정보가 정상적으로 수신되었는지 여부를 체크
    public final boolean isCardInfoLoaded() {
        // Returns false in one case only: at least one card record exists, there is no current
        // user map and the site array is empty. For example, 2 cards, a null user and 0 sites give
        // false. The same with 1 site, or with no cards at all, gives true. Any exception while
        // reading the records is logged and counts as loaded.
        boolean loaded = true;
        try {
            HashMap[] siteRecords = SupremaAc.getInstance().getAllSiteRecords();
            HashMap<String, Object>[] cardMaps = SupremaAc.getInstance().getCardRecords();
            HashMap userMaps = SupremaAc.getInstance().getCurrentUserMap();
            if (cardMaps != null && cardMaps.length > 0) {
                if (userMaps == null && siteRecords.length <= 0) {
                    loaded = false;
                }
                return loaded;
            }
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.startLog("Failed to check successfully get card "), logTag);
        }

        return true;
    }

    /**
     * Views are looked up only after setContentView, and the snackbar and click listeners below
     * depend on them being bound. Receivers are registered before the views so that the time and
     * Bluetooth events start arriving during setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent that only brought an existing task to the front finishes this new instance at
        // once. Nothing below is set up, so the fields stay null and onDestroy's null checks skip
        // the unregister calls.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        backgroundExecutor = new DelayedTaskScheduler();

        // Observes the lifecycle of the whole process, not this activity, so onForeground and
        // onBackground fire when the app as a whole starts or stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        boolean debug = EnvConfig.isDev;
        timeChangeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeChangeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeChangeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeChangeReceiver, timeChangeFilter);

        // 컨텍스트 설정
        appContext = this;
        SupremaAc sdk = SupremaAc.getInstance();
        String appName = getResources().getString(R.string.app_name);
        // Android 8.0 and older use the push_icon drawable as the foreground notification's small
        // icon; newer releases use the launcher mipmap.
        int smallIcon = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O ? R.drawable.push_icon : R.mipmap.ic_app_icon;
        String appMessage = getResources().getString(R.string.app_info_message_default);
        NotificationController notificationController = NotificationController.getInstance();
        notificationController.setContext(appContext);
        NotificationController.getInstance();
        // The controller's notification layout, with its context just set, is what the SDK's
        // foreground setup below receives.
        remoteViews = NotificationController.notificationView;
        sdk.checkSdkExpiry("com.brimerix.sybeTia");

        // When the SDK's foreground setup returns false, only a log string with the API level is
        // built, and onCreate carries on.
        if (!sdk.initializeForeground(this,  "", appName, smallIcon, remoteViews, new ActivityHolder(this))) {
            LogUtil.startLog("current SDK: ").append(Build.VERSION.SDK_INT).toString();
        }
        observeStatusUpdates();
        // Creates a MessagingService object if none exists yet and registers this activity as its
        // listener; onText and onTextPair below implement TextListener.
        if (MessagingService.instance == null) {
            MessagingService.instance = new MessagingService();
        }
        MessagingService.instance.setListener(this);


        // 테마 설정
        setTheme(R.style.AppTheme_NoActionBar_Main);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getColor(R.color.colorSystemBar));
        // The touch-blocking flag is set and cleared straight away, so the window ends up
        // touchable.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // UI 요소와 이벤트 초기화
        setContentView(R.layout.scene_card_home);

        settingsImage = findViewById(R.id.menu_setting);
        loadingMessageText = findViewById(R.id.tv_card_loading_msg);
        loadingLayout = findViewById(R.id.pb_loading_layout);
        mainView = findViewById(R.id.main_view);
        mainLayout = findViewById(R.id.main_layout);
        versionCheckLayout = findViewById(R.id.versionCheckLayout);
        versionCheckCloseImage = findViewById(R.id.versionCheckCloseImg);
        versionCheckText = findViewById(R.id.versionCheckText);

        // Indefinite snackbar with no text yet; its OK action is handled by DismissDialogListener.
        snackbar = Snackbar.make(mainView, null, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.popup_ok, new DismissDialogListener(this));

        // BroadcastReceiver 등록
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brimerix.sybeTia.SEND_BROAD_CAST");
        intentFilter.addAction("com.brimerix.sybeTia.SEND_ACTIVE_CODE");
        intentFilter.addAction("com.brimerix.sybeTia.SEND_AGREE");
        uiEventReceiver = new CredentialBroadcastReceiver(this);
        // From Android 13 the three app-specific actions are registered as not exported, so other
        // apps' broadcasts do not reach this receiver; older releases take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(uiEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(uiEventReceiver, intentFilter);
        try {
            // Starts a su process and destroys it straight away. Where no such command exists,
            // exec throws and the error is only logged. onResume repeats the same attempt.
            Process suProcess = Runtime.getRuntime().exec("su");
            suProcess.destroy();
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.startLog("su exec e: "), logTag);
        }
        // Asks the server for an app resource through the EnvConfig-resolved address; the response
        // goes to AuthResultListener, which holds this activity.
        RestApiModule.getInstance().get(EnvConfig.server("https://api.credential-resource.example/appresource?r=udcaos"),  new HashMap(), new AuthResultListener(this));
        try {
            // Bluetooth on/off changes go to bluetoothReceiver. A failure to register is logged
            // and setup continues.
            IntentFilter bleFilter = new IntentFilter();
            bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, bleFilter);
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.startLog("onStart e: "), logTag);
        }

        // 자동 시간 설정 여부 확인
        Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);

        cardStateListener = new CardPagerManager.CardEventListener() {

        };

        // Opens the settings screen; onResultCode later swaps this same image to show the BLE
        // state.
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });


        // Tapping the update text opens the store page and then closes every activity in this
        // task.
        versionCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
                finishAffinity();
            }
        });
        // Closing the banner hides it and passes the last parsed latestVersion to setSdkKey.
        versionCheckCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupremaAc.getInstance().setSdkKey(latestVersion);
                versionCheckLayout.setVisibility(View.GONE);
            }
        });
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The launch intent may carry a dynamic link; onNewIntent covers links that arrive while
        // the activity is already running.
        handleDynamicLink(getIntent());
    }


    /**
     * Only STATE_OFF does anything, by opening the Bluetooth dialog. STATE_ON and the turning-on
     * or turning-off states change nothing.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // 블루투스 비활성화
                    case BluetoothAdapter.STATE_OFF:
                        String tag = logTag;
                        showBluetoothPopup();
                        break;
                    // 블루투스 활성화
                    case BluetoothAdapter.STATE_ON:
                        tag = logTag;
                        break;
                }
            }

        }
    };


    /**
     * Tells the card pager that the scene paused. It also marks a popup as showing, so
     * showBluetoothPopup stays quiet until onResume clears the flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        CardPagerManager.getInstance(appContext).onSceneChanged(AcScene.LifecycleState.PAUSE);
        popupShowing =true;
    }

    /**
     * Builds a permission-to-result map from the parallel arrays. Request code 11 opens the
     * passcode screen when READ_PHONE_NUMBERS was granted; containsKey runs first, so get() never
     * unboxes a null. Request code 12 first asks for location if it is missing. It then restarts
     * BLE, by stopScanning followed by setBleMode(1), only when no entry was denied. An empty
     * result, as when the dialog is interrupted, contains no denial and takes that branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Map<String, Integer> perm = new HashMap<>();
        for (int i = 0; i < permissions.length; i++)
            perm.put(permissions[i], grantResults[i]);
        if (requestCode == 11) {
            if (perm.containsKey(Manifest.permission.READ_PHONE_NUMBERS) && perm.get(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                openPasscode(1000, "", "");
            }

        } else if (requestCode == 12) {
            // 블루투스 권한 및 위치 권한 체크
            PermissionHelper helper = PermissionHelper.getInstance(appContext);
            if (!helper.hasLocationPermission()) {
                helper.requestLocationPermissions();
            }

            if (!perm.containsValue(PackageManager.PERMISSION_DENIED)) {
                SupremaAc.getInstance().stopScanning();
                SupremaAc.getInstance().setBleMode(1);
            } else {
                String message = getResources().getString(R.string.etc_need_bluetooth);
                // Any denied entry runs OpenSettingsTask on the UI thread with the need-Bluetooth
                // message.
                runOnUiThread(new OpenSettingsTask(this, message));
            }
        }
    }

    /**
     * popupShowing is cleared before checkBluetoothState runs, because showBluetoothPopup would
     * otherwise stay silent. A valid card switches BLE mode to 1. Once appReady is set, a missing
     * session sends the user to the user-assign screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Process suProcess = Runtime.getRuntime().exec("su");
            suProcess.destroy();
        } catch (Exception e) {
            LogUtil.logError(e, LogUtil.startLog("su exec e: "), logTag);
        }
       CardPagerManager.getInstance(appContext).onSceneChanged(AcScene.LifecycleState.RESUME);
        popupShowing = false;
        checkBluetoothState();
        if (loadingMessageText != null)
            loadingMessageText.setVisibility(View.GONE);
        SupremaAc.getInstance().updateHardwareStates();

        if (SupremaAc.getInstance().hasValidCard()) {
            SupremaAc.getInstance().setBleMode(1);
        }

        if(!hasActiveSession() && appReady) {
            openUserAssign();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.toString();
        handleDynamicLink(intent);
    }


    /**
     * Expects the body's record field to be a JSON string keyed by package name, whose entry holds
     * a sha256 list. signatureValid is set only when both that list and the local hash exist, to
     * whether the list contains the hash. A mismatch shows a forgery message whose button finishes
     * the activity, moves the task back and ends the process. With no record field nothing
     * happens. A record without this package throws, is printed and leaves signatureValid
     * unchanged.
     */
    public final void verifyAppSignature(HashMap<String, Object> mapTemp) {
        // 서명 카드안에 지정된 서명해시값을 체크
        ArrayList supported = null;
        try {
            String records = (String)mapTemp.get("record");
            if (records != null) {
                LinkedTreeMap record = (LinkedTreeMap) JsonConverter.getInstance().jsonToMap(records).get(getPackageName());
                Object element = record.get("sha256");
                if (element != null)
                    supported = (ArrayList) element;
                String sha256 = getAppSignatureHash();
                if (sha256 != null && supported != null) {
                    signatureValid = supported.contains(sha256);
                    if (!signatureValid) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = getString(R.string.popup_detected_forgery_app);
                                DialogHelper.getInstance().showMessage(MainActivity.this, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        moveTaskToBack(true);
                                        System.exit(0);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With a valid card it attaches the loading overlay, reloads every card page and sets BLE mode
     * 1. The vibration timings 100 and 3000 are set and the loading text hidden in every case. It
     * is the OK action of both login-failure dialogs.
     */
    public final void refreshCardStatus() {
        if (SupremaAc.getInstance().hasValidCard()) {
            showLoadingOverlay();
            CardPagerManager.getInstance(appContext).refreshAll();
            SupremaAc.getInstance().setBleMode(1);
        }
        SupremaAc.getInstance().setVibrationTimes(100L, 3000L);
        if (loadingMessageText != null)
            loadingMessageText.setVisibility(View.GONE);
    }


    /**
     * Android 9 and later read the APK's current signers through signingInfo; older releases use
     * the legacy signatures array. Only the first signer is hashed. Base64.DEFAULT ends its output
     * with a newline, which trim() removes so the value can match entries in the server's list.
     * Returns null when there is no signer or any step throws.
     */
    public final String getAppSignatureHash() {
        String sig = null;
        try {
            PackageManager pm = appContext.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(getPackageName(),  PackageManager.GET_SIGNATURES).signatures;
            }

            if (signatures != null && signatures.length > 0) {
                Signature s = signatures[0];
                MessageDigest msgDigest = MessageDigest.getInstance("SHA256");
                msgDigest.update(s.toByteArray());
                sig = Base64.encodeToString(msgDigest.digest(), Base64.DEFAULT).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * Codes 0, 8, 11, 813 to 816, 818 and 819 map to string resources. Every other code reads
     * Unknown Error [ code ] in release builds. Beta and dev builds replace a fixed set of codes
     * with DebugOnly labels and leave the rest as Unknown Error. For example, code 9 gives Unknown
     * Error [ 9 ] in release and DebugOnly [ Base64DecodeError ] in dev, while 42 gives Unknown
     * Error [ 42 ] in both.
     */
    public final String describeAuthError(int code) {
        Resources r = getResources();
        String errorString;
        switch (code) {
            // 카드 인증 기본 실패
            case 0:
                errorString = r.getString(R.string.FailedReasonCardStatus);
                break;
            // 카드 인증 네트워크 오류
            case 813:
                errorString = getResources().getString(R.string.AuthResNetworkDisconnected);
                break;
            //권한 오류
            case 814:
                errorString = r.getString(R.string.AuthResNotExsitsAccessLevel);
                break;
            //휴일 오류
            case 815:
                errorString = r.getString(R.string.AuthResHoliday);
                break;
            //접근불가 기간
            case 816:
                errorString = r.getString(R.string.AuthResNotAccessibleTime);
                break;
            // 등록된 기기가 아님
            case 818:
                errorString = r.getString(R.string.AuthResNotRegisterDevice);
                break;
            // 접근 불가능 기간
            case 819:
                errorString = r.getString(R.string.AuthResNotAccessiblePeriod);
                break;
            // NFC 오류
            case 11:
                errorString = r.getString(R.string.AuthResNFCError);
                break;
            case 8:
                errorString = getResources().getString(R.string.AuthResVerifyError);
                break;
            default:
                errorString = "Unknown Error [ " + code + " ]";
                if (EnvConfig.getBuildType().equals("beta") || EnvConfig.getBuildType().equals("dev")) {
                    switch (code) {
                        case 9:
                            errorString = "DebugOnly [ Base64DecodeError ]";
                            break;
                        case 6:
                            errorString = "DebugOnly [ CardDataError ]";
                            break;
                        case 4:
                            errorString = "DebugOnly [ CardEncryptionTypeError ]";
                            break;
                        case 10:
                            errorString = "DebugOnly [ CardNumberError ]";
                            break;
                        case 7:
                            errorString = "DebugOnly [ DeviceKeyError ]";
                            break;
                        case 5:
                            errorString = "DebugOnly [ OTPError ]";
                            break;
                        case 2:
                            errorString = "DebugOnly [ SharedKeyError ]";
                            break;
                        case 3:
                            errorString = "DebugOnly [ ReadLengthZeroError ]";
                            break;
                        case 12:
                            errorString = "DebugOnly [ TimeoutError ]";
                            break;
                    }
                }
                break;
        }

        LogUtil.logDebug("notification error code :", errorString);
        return errorString;
    }

    /**
     * For u1008 it asks the SDK for card records of siteId. If any come back it reports an already
     * issued card, otherwise an invalid one; an empty siteId or a lookup error also gives the
     * invalid text. u1010 gives the expired text. Any other code, null included, gives the
     * unknown-card text.
     */
    public final String describeCardLoadError(String errorCode) {
        int stringId;
        if ("u1008".equals(errorCode)) {
            boolean alreadyIssued = false;
            try {
                if (siteId != null && !siteId.isEmpty()) {
                    HashMap<String, Object>[] siteCards = SupremaAc.getInstance().refreshCardRecords(siteId);
                    if (siteCards != null && siteCards.length > 0) {
                        alreadyIssued = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringId = alreadyIssued ? R.string.popup_fail_load_already_issued_card : R.string.popup_fail_load_invalid_card;
        } else {
            stringId = "u1010".equals(errorCode) ? R.string.popup_fail_load_expired_card : R.string.popup_fail_load_unknown_card;
        }
        return getResources().getString(stringId);
    }

    /**
     * The background-NFC flag is written with commit(), which writes synchronously, and the write
     * is skipped when the store has no preferences yet. Each SDK auth state is then turned into a
     * message for resetAuthTime: -1 nocard, 0 off, 1 bleon, 2 and 6 nfcon, 3 all, 4 scan waiting.
     * Any other state is ignored.
     */
    public void observeStatusUpdates() {
        CardStore store = CardStore.getInstance();
        if(store.prefs != null) {
            SharedPreferences.Editor prefEdit = store.prefs.edit();
            prefEdit.putBoolean("SUPREMA_USING_NFC_BACKGROUND_FLAG", true);
            prefEdit.commit();
        }
        SupremaAc.getInstance().setAuthListener(new SupremaAc.AuthStatusListener() {
            @Override
            public void onAuthStateChanged(final int status) {
                String tag = logTag;
                LogUtil.logDebug("RemoteView Update Noti : ", status);
                switch(status) {

                    case -1:
                        SupremaAc.getInstance().resetAuthTime(getResources().getString(R.string.app_info_message_nocard));
                        break;
                    case 0:
                        SupremaAc.getInstance().resetAuthTime(getResources().getString(R.string.app_info_message_off));
                        break;
                    case 2:
                        SupremaAc.getInstance().resetAuthTime(getResources().getString(R.string.app_info_message_nfcon));
                        break;
                    case 1:
                        SupremaAc.getInstance().resetAuthTime(getResources().getString(R.string.app_info_message_bleon));
                        break;
                    case 4:
                        SupremaAc.getInstance().resetAuthTime(getResources().getString(R.string.ble_scan_waiting));
                        break;
                    case 6:
                        SupremaAc.getInstance().resetAuthTime(getResources().getString(R.string.app_info_message_nfcon));
                        break;
                    case 3:
                        SupremaAc.getInstance().resetAuthTime(getResources().getString(R.string.app_info_message_all));
                        break;
                    default: break;
                }
            }
        });
    }

    // 블루투스 사용불가능시 팝업생성
    public final void showBluetoothPopup() {
        // The flag is set before posting, so calls in quick succession from the receiver and from
        // checkBluetoothState queue only one dialog. Pressing the dialog button clears it.
        if (!popupShowing ) {
            popupShowing = true;
            runOnUiThread(() -> {
                        DialogHelper
                                .getInstance()
                                .showImageDialog(appContext, 0, (dialog, which) -> popupShowing = false);
                    }

            );
        }
    }



    /**
     * Acts only once appReady and bleReady are both true. If the SDK's BLE flag is set but its
     * scan is not running, the Bluetooth dialog is shown; in every other case BLE mode 1 is set.
     */
    public final void checkBluetoothState() {
        if (appReady && bleReady) {
            String tag = logTag + "+checkBLE";
            if (SupremaAc.getInstance().isBleFlagSet() && !SupremaAc.getInstance().isBleScanActive()) {
                tag = logTag + "+checkBLE";
                showBluetoothPopup();
            } else {
                tag = logTag + "+checkBLE";
                SupremaAc.getInstance().setBleMode(1);
            }
        }
    }

    /**
     * Returns false both on devices with no Bluetooth adapter and when Bluetooth is off.
     */
    public final boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Pauses the SDK's BLE scanning; SupremaAc calls it once it is set up while Bluetooth is on.
     */
    public final void pauseScanning() {
        BleScanManager.getInstance().pauseScanning();
    }

    /**
     * Posts ShowLoadingRunnable, so callers on any thread can make the loading layout visible.
     */
    public final void showLoadingOnUi() {
        runOnUiThread(new ShowLoadingRunnable(this));
    }

    /**
     * A null URI returns before the loading layout is shown. The invite token comes from the
     * inviteToken parameter and may be null. The response goes to AuthStatusListener together with
     * authType and sitecode; handleDeepLink passes an empty site code.
     */
    public final void requestCardAuth(Uri data, String authType, String sitecode) {
        if (data == null) return;

        runOnUiThread(new ShowLoadingRunnable(this));
        String inviteToken = data.getQueryParameter("inviteToken");

        SupremaAc.getInstance().getRestApi().getCardAuthData(inviteToken, sitecode, new AuthStatusListener(this, authType, sitecode));
    }

    /**
     * appContext is this activity once onCreate has set it; before that nothing is shown. The
     * dialog's button only closes it.
     */
    public final void showDeepLinkFail() {
        if (appContext != null) {
            String errorString = getResources().getString(R.string.popup_deeplink_fail);
            ((Activity)appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showMessage(MainActivity.this, errorString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });
        }
    }

    public final void clearDeepLink() {
        deepLinkUri = null;
    }


    /**
     * The response is handled on the UI thread. The loading layout is hidden for every status.
     * Only status 0 sets up the session, attaches the overlay once and loads cards with argument
     * 0, while loadUserInfo and requestAccessLevels pass 1.
     */
    public final void loadCardHolderInfo() {
        SupremaAc.getInstance().getRestApi().getCardHolderInfo(new RestApiRequest.RestApiStatusListener() {

            @Override
            public void onProcess(final int status, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingLayout();
                        if (status == 0) {
                            initSession();
                            if (!loadingShown) {
                                showLoadingOverlay();
                            }
                            CardPagerManager.getInstance(appContext).loadCards(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike loadCardHolderInfo, the callback body is not posted to the UI thread; only
     * hideLoadingLayout and the dialog are. Status 0 loads cards directly and status 200 goes
     * through requestAccessLevels first; both stop the retry timer and delete report 0. Any other
     * status is sent as a userError event and shown with the login-failure text, and OK refreshes
     * the card status.
     */
    public final void loadUserInfo() {
        String userKey = SupremaAc.getInstance().getLoginId();
        SupremaAc.getInstance().getRestApi().getUserData(userKey, new RestApiRequest.RestApiStatusListener() {

            @Override
            public void onProcess(int status, String msg) {
                hideLoadingLayout();
                String tag = logTag;
                String message = "getUserInfo process :" + status + ", msg :" + msg;
                if (status == 0) {
                    stopUserInfoTimer();
                    AcLogManager.getInstance().logStore.deleteReport(0, "");
                    initSession();
                    if (!loadingShown) {
                        showLoadingOverlay();
                    }
                    CardPagerManager.getInstance(appContext).loadCards(1);
                } else if (status == 200) {
                    stopUserInfoTimer();
                    AcLogManager.getInstance().logStore.deleteReport(0, "");
                    tag = logTag;
                    requestAccessLevels();
                } else {
                    HashMap eventData = new HashMap();
                    eventData.put("userError", msg);
                    SupremaAc.getInstance().sendEventWithData(0, "", eventData);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.getInstance().showMessage(
                                    MainActivity.this,
                                    getResources().getString(R.string.etc_fail_to_login) + "\n" + msg,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            refreshCardStatus();
                                        }
                                    });
                        }
                    });
                }
            }
        });
    }

    /**
     * The card id is read from the kind-0 record stored for the login id. For every status the
     * cloud call returns, the session is set up and cards load with argument 1, so the cards are
     * loaded even when the access-level fetch fails.
     */
    public final void requestAccessLevels() {
        String userKey = SupremaAc.getInstance().getLoginId();
        String cardId = StringUtils.asString(CardRepository.getInstance().loadRecordKind0(userKey).get("cardId"));
        SupremaAc.getInstance().getAccessLevelsFromCloud(userKey, cardId, new RestApiRequest.RestApiStatusListener() {

            @Override
            public void onProcess(int status, String msg) {
                String tag = logTag;
                String message = "getAccessLevelsRequest : " + status + ", String : " + msg;
                initSession();
                if (!loadingShown) {
                    showLoadingOverlay();
                }
                CardPagerManager.getInstance(appContext).loadCards(1);
            }
        });
    }


    /**
     * GuardCallback result. Only a count of exactly 1, while the signature is still unverified,
     * triggers a new signing-key fetch.
     */
    @Override
    public void onResult(int count) {
        if(count == 1) {
            if(!signatureValid) {
                fetchSigningKey();
            }
        }
    }

    /**
     * type picks the follow-up after a successful login: 1 loads card holder info, 2 loads user
     * info (the retry timer passes 2), and any other value only requests extra card info. Each
     * stage is recorded through setUserKey, for example #2, holder login 1 for type 1, or #3 with
     * the error message on failure. On failure the loading layout is hidden, the failure dialog
     * offers refreshCardStatus on OK and a holderLoginError event is sent.
     */
    public final void loginCardHolder(final int type) {
        SupremaAc.getInstance().setUserKey(String.format("#2, holder login %d", type));
        SupremaAc.getInstance().getRestApi().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {

            @Override
            public void onProcess(final int status, String msg) {
                String tag = logTag;
                String message = "getHolderLogin process :" + status + ", msg :" + msg;
                if (status == 0) {
                    SupremaAc.getInstance().getRestApi().getCardExtraInfo(null);
                    if (type == 1) {
                        loadCardHolderInfo();
                    } else if (type == 2) {
                        loadUserInfo();
                    }
                } else {
                    SupremaAc.getInstance().setUserKey(String.format("#3, login Error %s", msg));
                    hideLoadingLayout();
                    // 확인 버튼을 누르면 카드 상태 새로고침
                    DialogHelper.getInstance().showMessage(
                            MainActivity.this,
                            getResources().getString(R.string.etc_fail_to_login) +"\n" + msg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    refreshCardStatus();
                                }
                            });
                    HashMap eventData = new HashMap();
                    eventData.put("holderLoginError", msg);
                    SupremaAc.getInstance().sendEventWithData(0, "", eventData);
                }
            }
        });
    }


    /**
     * loadingShown is set first, so the loaders' !loadingShown checks skip any later call; the
     * card pager then attaches itself to mainLayout.
     */
    public void showLoadingOverlay() {
        loadingShown = true;
        CardPagerManager.getInstance(appContext).attach(this, mainLayout);
    }

    /**
     * Posts to the UI thread, so network callbacks can call it directly. A null layout, before
     * setContentView, is skipped.
     */
    public final void hideLoadingLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loadingLayout != null)
                    loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Accepted terms are enough. Otherwise a valid card also counts, and then auto-open is
     * switched on, so even a plain check can change SDK state. With neither it returns false.
     */
    public final boolean hasActiveSession() {
        if (SupremaAc.getInstance().hasAcceptedTerms()) {
            return true;
        } else {
            if (SupremaAc.getInstance().isCardValid()) {
                SupremaAc.getInstance().setAutoOpen(true);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Does nothing unless GlobalFlags.enabled. Only the map-body result reaches
     * verifyAppSignature. String results and failures are dropped, leaving signatureValid false,
     * so the next onResult(1) or onResumeCheck asks again.
     */
    public final void fetchSigningKey() {
        if(GlobalFlags.enabled) {
            HashMap<String,String> headers = new HashMap<>();
            RestApiModule.getInstance().get(EnvConfig.server("https://api.credential-resource.example/appresource?r=app_signing_key"),  headers, new RestApiModule.RestApiResultListener() {

                @Override
                public void onResult(Object result, String message) {
                }


                @Override
                public void onResult(Object result, HashMap<String, Object> body) {
                    verifyAppSignature(body);
                }

                @Override
                public void onFailure(String errorMessage) {

                }
            });
        }
    }


    /**
     * The lookup is asynchronous. A found link is stored in deepLinkUri and handled at once only
     * when the app is unlocked and a session exists. Otherwise it waits for the unlock result in
     * onActivityResult or for onResumeCheck. A failed lookup, or an exception while starting it,
     * shows the deep-link failure dialog; a success without a link does nothing.
     */
    public final void handleDynamicLink(Intent intent) {
        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }
                            if (deepLink != null ) {
                                deepLinkUri = deepLink;
                                // 활성세션이 없으면 아무것도 표시하지 않음
                                if (!isLocked() && hasActiveSession()) {
                                    handleDeepLink();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            showDeepLinkFail();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            showDeepLinkFail();
        }
    }

    /**
     * Links whose path contains appopen are left as they are. For the others, the REST client is
     * pointed at the link's scheme and host, and siteId is replaced only by a non-empty value.
     * authType 1 needs the phone permission first; any other value, null included, goes to
     * requestCardAuth. Example: at=2 with an empty siteId keeps the previous siteId and calls
     * requestCardAuth with authType 2.
     */
    public final void handleDeepLink() {

        if(deepLinkUri != null && !deepLinkUri.getPath().contains("appopen")) {
            if (bleReady) {
                showLoadingText();
            }
            SupremaAc.getInstance().getRestApi().createDeepLinkClient(EnvConfig.server(deepLinkUri.getScheme() + "://" + deepLinkUri.getHost()));
            String authType = deepLinkUri.getQueryParameter("at");
            // {scheme}://{host}?at=1&inviteToken={token}&email={email}&siteId={siteId}

            String tempSiteId = deepLinkUri.getQueryParameter("siteId");
            if (tempSiteId != null && !tempSiteId.isEmpty()) {
                siteId = tempSiteId;
            }
            LogUtil.logDebug("tryDeepLink : ", authType);
            boolean debug = EnvConfig.isDev;

            // 이벤트 전송
            SupremaAc.getInstance().sendEventWithPair(0, "", "authType", authType);

            String inviteToken = deepLinkUri.getQueryParameter("inviteToken");
            String emailAddress = deepLinkUri.getQueryParameter("email");

            SupremaAc.getInstance().setUserKey(String.format("#1, Card Issue(d) %s, %s", inviteToken, emailAddress));

            if ("1".equals(authType)) {

                    // Android 8 and later ask for READ_PHONE_NUMBERS, older releases for
                    // READ_PHONE_STATE. When it is already granted, the passcode screen opens
                    // straight away with code 1000 and no extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String[] PERMISSIONS = {Manifest.permission.READ_PHONE_NUMBERS};
                        if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                            String message = getResources().getString(R.string.setting_permission_phone_detail) + "\n" + getResources().getString(R.string.setting_permission_phone);
                            ((Activity) appContext).runOnUiThread(new PermissionRequestTask(this, message, PERMISSIONS));
                        } else {
                            openPasscode(1000, "", "");
                        }
                    } else {
                        String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
                        if ((checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                            String message = getResources().getString(R.string.setting_permission_phone_detail) + "\n" + getResources().getString(R.string.setting_permission_phone);
                            ((Activity) appContext).runOnUiThread(new PermissionRequestTask(this, message, PERMISSIONS));
                        } else {
                            openPasscode(1000, "", "");
                        }
                    }
            } else {
                requestCardAuth(deepLinkUri, authType, "");
            }

            // 딥링크 지우기 (의도 정리)
            getIntent().replaceExtras(new Bundle());
            // Together with the extras reset just above, this strips action, data and flags from
            // the launch intent so it no longer carries the link; deepLinkUri itself stays set.
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
        }
    }


    /**
     * Code 1000 starts Passcode with no extras. Any other code passes token as Code and auth as
     * RepeatCount. Hardware states are refreshed before the screen starts.
     */
    public final void openPasscode(int resultCode, String token, String auth) {
        Intent intent = new Intent(MainActivity.this, Passcode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION  );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(resultCode != 1000) {
            intent.putExtra("Code", token);
            intent.putExtra("RepeatCount", auth);
        }
        SupremaAc.getInstance().updateHardwareStates();
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Reacts only to request code 100 when the last scene was the pattern or PIN lock. After 300
     * ms on backgroundExecutor, a pending link is handled and then cleared in every case, so each
     * link runs once through this path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String patternClass = PatternLock.class.getSimpleName();
        String passcodeClass = PinCodeLock.class.getSimpleName();
        // 잠금 해제 결과를 받은 경우 딥링크 처리
        if (requestCode == 100
                && (patternClass.equals(AcScene.lastSceneName) ||
                passcodeClass.equals(AcScene.lastSceneName))) {
            backgroundExecutor.schedule(Void.class, new Runnable() {
                @Override
                public void run() {
                    if (deepLinkUri != null) {
                        handleDeepLink();
                    }
                    clearDeepLink();
                }
            }, 300L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * record must be a JSON string holding latest_version and required. The banner shows only when
     * the installed version name differs from latest_version and latest_version also differs from
     * the name the SDK reports; required gives it the forced-update background. Example: installed
     * 1.2.0, latest 1.3.0 and SDK 1.3.0 show nothing, while SDK 1.2.0 shows the banner. Parse or
     * lookup errors are printed and nothing is shown.
     */
    public final void checkLatestVersion(HashMap<String, Object> mapTemp) {
        try {
            String records = (String)mapTemp.get("record");
            JSONObject jsonObject = new JSONObject(records);
            latestVersion = jsonObject.getString("latest_version");
            boolean required = jsonObject.getBoolean("required");
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // 동일 버전의 경우 추가처리하지 않음
            String versionName = pi.versionName;
            String compareVersion = SupremaAc.getInstance().getAppVersionName();
            if (!versionName.equals(latestVersion) && !latestVersion.equals(compareVersion)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        versionCheckLayout.setVisibility(View.VISIBLE);
                        if (required) {
                            versionCheckLayout.setBackgroundColor(getResources().getColor(R.color.colorVersionCheckForce, getTheme()));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tries the store app's market URI first and falls back to the web store page for the same
     * package id when no activity handles it. Any other error is printed.
     */
    public final void openStorePage() {
        try {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK with CLEAR_TOP brings an existing Setting instance forward and closes what lies
     * above it; the screen slides in from the right.
     */
    public final void openSettings() {
        Intent intent = new Intent(this, Setting.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Hardware states are refreshed before the screen opens, as in openPasscode.
     */
    public final void openUserAssign() {
        Intent intent = new Intent(this, UserAsign.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SupremaAc.getInstance().updateHardwareStates();
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Unless this is a migration access device, the RSSI flag is turned on and NFC off. BLE state
     * is then checked, which only acts once appReady and bleReady are set.
     */
    public void initSession() {
        Session session = SupremaAc.getInstance().getKeyManager().getPrimary();
        if (session != null) {
            session.isCardActive();
        }
        if (!SupremaAc.getInstance().isMigrationAccessDevice()) {
            SupremaAc.getInstance().setRssiFlag(true);
            SupremaAc.getInstance().setNfcFlag(false);
        }
        checkBluetoothState();

    }


    /**
     * Text from the listener source is passed on to the SDK's log.
     */
    @Override
    public void onText(String text) {
        SupremaAc.getInstance().logMessage(text);
    }

    /**
     * Sends the user to the home screen instead of finishing. Back therefore never reaches
     * onDestroy, which would end the process.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        // 타이틀 화면에서는 백버튼을 통해 화면 이동이 되지 않도록 한다.

    }
    /**
     * Registers this activity under its class name as the SDK's network GuardCallback, whose
     * result arrives in onResult.
     */
    public final void registerSdkListener() {
        SupremaAc.getInstance().registerNetworkCallback((GuardCallback) this, MainActivity.class.getSimpleName());
    }
    /**
     * Each unregister is guarded by a field that onCreate sets only after the early-finish check,
     * so a brought-to-front instance skips them. After the SDK services stop, the task is closed
     * and the process exits, so no activity of the app outlives this one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(uiEventReceiver != null)
            unregisterReceiver(uiEventReceiver);
        if(bluetoothReceiver != null && appContext != null)
            unregisterReceiver(bluetoothReceiver);
        if(timeChangeReceiver != null && backgroundExecutor != null)
            unregisterReceiver(timeChangeReceiver);
        if (SupremaAc.getInstance() != null) {
            SupremaAc.getInstance().stopAllServices();
        }
        String tag = logTag + " onDestroy";
        finishAffinity();
        System.runFinalization();
        System.exit(0);
    }

    /**
     * 300 ms one-shot at default strength; before Android 8 the duration-only call is used.
     * vibrator is set in onCreate.
     */
    public final void vibrateDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            vibrator.vibrate(300);
        }
    }

    // BLE/NFC 콜백 설정
    public final void registerSdkCallbacks() {

        // Builds the BLE and NFC callbacks and hands both to the SDK in one call at the end. In
        // both, an auth error shows the pager animation in the foreground or a notification in the
        // background. If the background check throws, background is assumed.
        SupremaAc.CardCallbackAdapter callback = new SupremaAc.CardCallbackAdapter() {
            @Override
            public void onStatusChanged(int code) {
                // 인증 오류
                FileLogger.logInfo(logTag, "BleConnect Error code :" + code);
                boolean isInBackground;
                try {
                    isInBackground = SupremaAc.getInstance().isInBackground();
                } catch (Exception e) {
                    e.toString();
                    isInBackground = true;
                }

                if (!isInBackground) {
                    String tag = logTag;
                    LogUtil.logDebug("Error code : ", code);
                    CardPagerManager.getInstance(appContext).showAuthAnimation(code);
                } else {
                    // Id 40961 is also used by the NFC path and onTextPair, so each new
                    // notification replaces the one before it.
                    showCardNotification(describeAuthError(code), 40961, false);
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            // Shows the connecting message through the SDK for 3000 and vibrates once.
            @Override
            public void onErrorCode(int code) {

                String message = getResources().getString(R.string.push_conneting);
                SupremaAc.getInstance().notifyAuthState(message, 3000L);

                // 진동 표시
                vibrateDevice();
            }

            // The app counts as foreground when a running process with foreground importance lists
            // this package; any exception leaves it false and the icon unchanged. The icon is then
            // set on the main looper: 0 ic_bleon, 1 ic_bleon_sub, 2 ic_bleon_no, 3 ic_bleoff. Any
            // other code keeps the current image.
            @Override
            public void onResultCode(final int code) {
                boolean isForeground = false;
                try {
                    ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
                    boolean found = false;
                    for (ActivityManager.RunningAppProcessInfo task : tasks) {
                        if (task != null) {
                            if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                String[] pkgList = task.pkgList;
                                for (String pkg : pkgList) {
                                    if (pkg.equals(appContext.getPackageName())) {
                                        found = true;
                                    }
                                }
                            }
                        }
                    }
                    isForeground = found;
                } catch (Exception e) {
                }
                if(isForeground) {
                    // 메인 스레드에서 아이콘 변경
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String tag = logTag;
                            LogUtil.startLog("BleConnect onScanResult code :").append(code).toString();
                            boolean debug = EnvConfig.isDev;
                            if (code == 0) {
                                settingsImage.setImageResource(R.drawable.ic_bleon);
                            } else if (code == 1) {
                                settingsImage.setImageResource(R.drawable.ic_bleon_sub);
                            } else if (code == 2) {
                                settingsImage.setImageResource(R.drawable.ic_bleon_no);
                            } else if (code == 3) {
                                settingsImage.setImageResource(R.drawable.ic_bleoff);
                            }

                        }
                    }, 0L);
                }
            }

            // Payloads are compared byte for byte with two SDK constants. Only the code100 match
            // changes anything: the notification text becomes the enroll success message when
            // dataType is 1 and the failure message otherwise.
            @Override
            public void onDataReceived(byte[] data, int dataType) {
                if (Arrays.equals(data, ApiConstants.code96)) {
                    if (!SupremaAc.getInstance().isBleReady() && dataType == 1) {
                        boolean pending = enrollPending;
                    }
                } else if (Arrays.equals(data, ApiConstants.code100)) {
                    // 동작 알림에 결과 표시
                    // dataType 을 구분자로 사용 1 = 성공, 그 외 = 실패
                    int stringId = R.string.notification_message_failure_enroll_tom;
                    if (dataType == 1) {
                        stringId = R.string.notification_message_success_enroll_tom;
                    }
                    String message = getResources().getString(stringId);
                    new NotificationHelper(appContext).updateText(message);
                }
            }
        };

        // Negative error codes are dropped before any work; the rest follow the BLE callback's
        // foreground/background split, with isNFC true.
        SupremaAc.NfcStateAdapter nfcListener =new SupremaAc.NfcStateAdapter() {
            @Override
            public void onError(int code) {
                FileLogger.logInfo(logTag, "NFC Error code :" + code);

                // 0보다 작은 값은 무시
                if (code < 0) return;
                boolean isInBackground;
                try {
                    isInBackground = SupremaAc.getInstance().isInBackground();
                } catch (Exception e) {
                    e.toString();
                    isInBackground = true;
                }
                if (!isInBackground) {
                    CardPagerManager.getInstance(appContext).showAuthAnimation(code);
                } else {
                    showCardNotification(describeAuthError(code), 40961, true);
                }
            }
            // State 1 selects the enroll success text; any other state selects the failure text.
            @Override
            public void onAuthStateChanged(int state) {
                int stringId = R.string.notification_message_failure_enroll_tom;
                // 업데이트 정보 수신에 대한 NFC 알림창 갱신 처리
                if (state == 1) {
                        stringId = R.string.notification_message_success_enroll_tom;
                }
                String message = getResources().getString(stringId);
                new NotificationHelper(appContext).updateText(message);
            }

            @Override
            public void onAuthStateChangedWithFlag(int first, int second) {
            }
        };

        // 콜백 등록
        SupremaAc.getInstance().setNfcCallback(callback, nfcListener);
    }


    /**
     * Requests the signing key again while unverified, then handles a pending link. With no link
     * and no valid card, the deep-link failure dialog is shown. Background location is requested
     * last in every case.
     */
    public void onResumeCheck() {
        if(!signatureValid) {
            fetchSigningKey();
        }
        if (deepLinkUri != null ) {
            handleDeepLink();
        } else {
            if (!SupremaAc.getInstance().isCardValid()) {
                showDeepLinkFail();
            }
        }
        PermissionHelper permissions = PermissionHelper.getInstance(appContext);

        permissions.requestBackgroundLocation();

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
    }

    /**
     * Runs on each process-level start. Once the app is ready and locked, it shows the lock
     * screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        if (appReady && isLocked()) {
            showLockScreen();
        }
    }

    /**
     * Builds a notification that reopens MainActivity with CLEAR_TOP. Before Android 12 the
     * PendingIntent is one-shot; from 12 on it is immutable, because a mutability flag is required
     * there. Channel id and name are both the app name. The title is set only when title and
     * message are both non-empty, and a message alone sets just the text. The notification is
     * posted under id 40961, then the user badge is reloaded.
     */
    @Override
    public void onTextPair(String title, String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            int smallIcon = R.drawable.push_icon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                smallIcon = R.mipmap.ic_app_icon;
                notificationChannel = notificationManager.getNotificationChannel(getResources().getString(R.string.app_name));
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                }
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(appContext, notificationChannel.getId());
            } else {
                notificationBuilder = new NotificationCompat.Builder(appContext, getResources().getString(R.string.app_name));
            }
            notificationBuilder.setSmallIcon(smallIcon)
                    .setTicker(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
            if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(title)) {
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
            } else if (!TextUtils.isEmpty(message)) {
                notificationBuilder.setContentText(message);
            }
            boolean debug = EnvConfig.isDev;
            notificationManager.notify(40961, notificationBuilder.build());
        }
        CardPagerManager.getInstance(appContext).loadUserBadge();
    }

    /**
     * The content and full-screen PendingIntents are mutable from Android 12 and update-current
     * before it. Icon, title, text, a 2500 ms timeout and the full-screen intent are set only for
     * a non-empty message. The title is the source tag followed by the app name, for example
     * [Bluetooth] and then the app name when isNFC is false.
     */
    public final void showCardNotification(String message, int notificationId, boolean isNFC) {
        // NFC/BLE 인증 결과 알림
        int smallIcon = R.drawable.push_icon;

        // 알림 클릭시 사용할 PendingIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentPendingIntent = PendingIntent.getActivity(appContext,0, new Intent(getApplicationContext(), MainActivity.class)
                    , PendingIntent.FLAG_MUTABLE);
        } else {
            contentPendingIntent = PendingIntent.getActivity(appContext,0, new Intent(getApplicationContext(), MainActivity.class)
                    , PendingIntent.FLAG_UPDATE_CURRENT);
        }


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                smallIcon = R.mipmap.ic_app_icon;
                notificationChannel = notificationManager.getNotificationChannel(getResources().getString(R.string.app_name));
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                }
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(appContext, notificationChannel.getId());
            } else {
                notificationBuilder = new NotificationCompat.Builder(appContext, getResources().getString(R.string.app_name));
            }

            if (message != null && !message.isEmpty()) {
                String sourceText = "NFC";
                if(!isNFC) sourceText = "Bluetooth";
                notificationBuilder.setSmallIcon(smallIcon)
                        .setColor(Color.GREEN)
                        .setContentTitle("["+sourceText+"]" + getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setTicker(message)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setTimeoutAfter(2500)
                        .setContentIntent(contentPendingIntent);
                Intent urgencyIntent = new Intent(appContext, MainActivity.class);
                PendingIntent urgencyPendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    urgencyPendingIntent = PendingIntent.getActivity(appContext, 0, urgencyIntent, PendingIntent.FLAG_MUTABLE);
                } else {
                    urgencyPendingIntent = PendingIntent.getActivity(appContext, 0, urgencyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Full screen intent을 사용하면 메시지가 바로 표시되도록 조치 가능함
                notificationBuilder.setFullScreenIntent(urgencyPendingIntent, true);
            }
            boolean debug = EnvConfig.isDev;
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

}

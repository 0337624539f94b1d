/*
 * Settings screen for choosing how the SupremaAc library authenticates: by NFC, by BLE, and
 * whether BLE works only while the app is open or always in the background. Every control reads
 * and writes flags on the SupremaAc singleton. refreshState and refreshBleState then redraw the
 * checkboxes, radio group and toggles from those flags, and refreshBleState also writes the
 * background flag again. The two checkbox listeners refuse to clear one method while the other
 * method's flag is off, re-checking the box and showing a message. onResume recomputes the whole
 * screen and enables the two-factor, entry log and notice rows only when a valid card exists; the
 * remaining rows open other scenes.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.card.CardStore;
import app.dialog.DialogHelper;
import app.listeners.LocationPermissionRunnable;
import app.listeners.SettingHideOverlayRunnable;
import app.listeners.SettingShowOverlayRunnable;
import app.util.LogUtil;
import app.sybetia.PermissionHelper;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

import java.util.HashMap;
import java.util.Map;

public class Setting extends AcScene {
    private String tag = Setting.class.getSimpleName();
    public Context context = null;

    private LinearLayout settingLayout;

    private ImageButton backButton = null;

    private CheckBox bleCheckBox = null;
    private TextView bleLabel = null;
    private CheckBox nfcCheckBox = null;
    private TextView nfcLabel = null;
    private LinearLayout bleRadioGroup;
    private ConstraintLayout bleOnlyAppLayout;
    private ImageView bleOnlyAppToggle;
    private ConstraintLayout bleAlwaysLayout;
    private ImageView bleAlwaysToggle;
    /**
     * Local copy of the chosen BLE mode, used to decide which radio row is drawn as selected.
     * refreshBleState overwrites it whenever the BLE flag is set, or NFC alone is enabled, so a
     * value set by a click lasts only until the next refresh unless the library flags agree.
     */
    private boolean bleAlwaysOn = false;
    private FrameLayout helpDeskButton = null;
    private FrameLayout twoFactorAuthButton = null;
    private FrameLayout manualCardDownloadButton = null;
    private FrameLayout enterLogButton = null;
    private FrameLayout noticeButton = null;
    private FrameLayout additionalMenuButton = null;
    /**
     * Every overlay runnable in this class is posted only after a null check on this field.
     */
    public ProgressBar progressBar = null;

    public Handler handler = new Handler();
    public UiUpdater uiUpdater = new UiUpdater();
    public final Integer timeoutMillis = 5000;
    public Boolean pendingFlag = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //set theme
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scene_setting);

        // setBleMode(2) is sent on entry here and again in onResume; both exit paths send setBleMode(1).
        SupremaAc.getInstance().setBleMode(2);

        context = this;

        // BLE 상대적으로 N/A 체크
        bleAlwaysOn = SupremaAc.getInstance().isBleReady();


        View customThumbView = LayoutInflater.from(context).inflate(R.layout.seekbar_distance_thumb, null, false);

        settingLayout = (LinearLayout) findViewById(R.id.ll_setting);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        bleCheckBox = (CheckBox) findViewById(R.id.ckb_ble);
        bleLabel = (TextView) findViewById(R.id.ckb_ble_text);
        nfcCheckBox = (CheckBox) findViewById(R.id.ckb_nfc);
        nfcLabel = (TextView) findViewById(R.id.ckb_nfc_text);
        manualCardDownloadButton = (FrameLayout) findViewById(R.id.fl_manual_card_download);
        helpDeskButton = (FrameLayout) findViewById(R.id.fl_help_desk);
        twoFactorAuthButton = (FrameLayout) findViewById(R.id.fl_two_factor_auth);
        enterLogButton = (FrameLayout) findViewById(R.id.fl_enter_log);
        noticeButton = (FrameLayout) findViewById(R.id.fl_notice);
        additionalMenuButton = (FrameLayout) findViewById(R.id.fl_additional_menu);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading_progress_bar);

        bleRadioGroup = (LinearLayout) findViewById(R.id.ll_ble_radio_group);
        bleOnlyAppLayout = (ConstraintLayout) findViewById(R.id.cl_ble_only_app);
        bleAlwaysLayout = (ConstraintLayout) findViewById(R.id.cl_ble_always);
        bleOnlyAppToggle = (ImageView) findViewById(R.id.iv_ble_only_app_toggle);
        bleAlwaysToggle = (ImageView) findViewById(R.id.iv_ble_always_toggle);

        //Help desk button event
        helpDeskButton.setOnClickListener(helpDeskClickListener);

        //Two Factor Auth button event
        twoFactorAuthButton.setOnClickListener(twoFactorAuthClickListener);
        // The inner text and image views get the same listener, so a tap that lands on either
        // child runs the same handler as the row itself. The same pattern is repeated for each row
        // below.
        twoFactorAuthButton.findViewById(R.id.fl_two_factor_auth_txt).setOnClickListener(twoFactorAuthClickListener);
        twoFactorAuthButton.findViewById(R.id.fl_two_factor_auth_img).setOnClickListener(twoFactorAuthClickListener);

        //Enter log button event
        enterLogButton.setOnClickListener(enterLogClickListener);
        enterLogButton.findViewById(R.id.fl_enter_log_txt).setOnClickListener(enterLogClickListener);
        enterLogButton.findViewById(R.id.fl_enter_log_img).setOnClickListener(enterLogClickListener);

        //Manual card download button event
        manualCardDownloadButton.setOnClickListener(manualCardDownloadClickListener);
        manualCardDownloadButton.findViewById(R.id.fl_manual_card_download_txt).setOnClickListener(manualCardDownloadClickListener);
        manualCardDownloadButton.findViewById(R.id.fl_manual_card_download_img).setOnClickListener(manualCardDownloadClickListener);

        //Notice button event
        noticeButton.setOnClickListener(noticeClickListener);
        noticeButton.findViewById(R.id.fl_notice_txt).setOnClickListener(noticeClickListener);
        noticeButton.findViewById(R.id.fl_notice_img).setOnClickListener(noticeClickListener);

        //Additional menu button event
        additionalMenuButton.setOnClickListener(additionalMenuClickListener);
        additionalMenuButton.findViewById(R.id.fl_additional_menu_txt).setOnClickListener(additionalMenuClickListener);
        additionalMenuButton.findViewById(R.id.fl_additional_menu_img).setOnClickListener(additionalMenuClickListener);

        //Back Btn Event
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the loading overlay before the scene closes. onBackPressed already sends
                // setBleMode(1), so the call after it sends setBleMode(1) a second time.
                refreshOnUi(Setting.this);
                onBackPressed();
                SupremaAc.getInstance().setBleMode(1);
            }
        });

        nfcCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Unchecking is refused while isBleFlagSet() is false: the box is set back to checked and a
                // message is shown. That setChecked(true) runs this listener again with isChecked
                // true, which takes the else branch and calls setNfcFlag(true).
                if (!isChecked && !SupremaAc.getInstance().isBleFlagSet()) {
                    nfcCheckBox.setChecked(true);
                    DialogHelper.getInstance().showMessage(Setting.this, getResources().getString(R.string.setting_need_enable_one_flag), null);
                } else {
                    SupremaAc.getInstance().setNfcFlag(isChecked);

                    // Accent colour marks a method as on and the grey none-text colour marks it as
                    // off. The BLE label uses the same pair.
                    nfcLabel.setTextColor(isChecked ? context.getResources().getColor(R.color.colorAccent) :
                            context.getResources().getColor(R.color.colorCommunicationNoneText));
                }

                // This runs after either branch, so the radio group follows the new NFC flag. For
                // example, NFC on with the BLE flag off hides the group and clears bleAlwaysOn.
                refreshBleState();
            }
        });

        bleCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Same rule as the NFC box, but gated on isNfcAuthEnabled(): the box cannot be cleared while it
                // is false.
                if (!isChecked && !SupremaAc.getInstance().isNfcAuthEnabled()) {
                    bleCheckBox.setChecked(true);
                    DialogHelper.getInstance().showMessage(Setting.this, getResources().getString(R.string.setting_need_enable_one_flag), null);
                } else {
                    // While isMigrationAccessDevice() is false, setRssiFlag() is never called. The box is forced back to checked
                    // and the overlay is shown, whatever the user picked.
                    if (!SupremaAc.getInstance().isMigrationAccessDevice()) {
                        if (!isChecked) {
                            DialogHelper.getInstance().showMessage(Setting.this, getResources().getString(R.string.setting_need_enable_one_flag), null);
                        }
                        bleCheckBox.setChecked(true);
                        // This uses the getColor overload with a null theme; the NFC label uses
                        // the older single-argument form. Both read the same colour resources.
                        bleLabel.setTextColor(context.getResources().getColor(R.color.colorAccent, null));

                        if (progressBar != null) {
                            // On the UI thread runOnUiThread runs the runnable at once.
                            // refreshState at the end of this listener posts the hide runnable
                            // under the same null check, so the overlay shows and is then hidden
                            // within this call.
                            runOnUiThread(new SettingShowOverlayRunnable(Setting.this));
                        }
                    } else {
                        // This is the only call on this screen that passes the user's choice for
                        // BLE to the library. The BLE flag is read back afterwards through
                        // isBleFlagSet(), not through this setter.
                        SupremaAc.getInstance().setRssiFlag(isChecked);
                        if (isChecked) {
                            bleCheckBox.setChecked(true);
                            bleLabel.setTextColor(context.getResources().getColor(R.color.colorAccent, null));
                            if (progressBar != null) {
                                runOnUiThread(new SettingShowOverlayRunnable(Setting.this));
                            }
                        } else {
                            bleLabel.setTextColor(context.getResources().getColor(R.color.colorCommunicationNoneText, null));
                        }
                    }

                    // Whatever the branches above did, the box ends up matching isBleFlagSet(). If that still
                    // differs, the listener fires once more.
                    syncBleChecked();
                }

                // refreshState calls setChecked on the NFC box. If that value changes, the NFC
                // listener runs from inside this one.
                refreshState();
            }
        });


        // While two-factor use is on, choosing "always" only shows an information popup and
        // changes no flag or toggle.
        bleAlwaysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTwoFactorEnabled()) {
                    showBleTwoAuthPopup();
                } else {
                    bleAlwaysOn = true;
                    // setBackgroundFlag(true) is sent without waiting for the permission result.
                    // onRequestPermissionsResult turns it back off if location is denied.
                    PermissionHelper.getInstance(context).requestBackgroundLocation();
                    SupremaAc.getInstance().setBackgroundFlag(true);

                    // Battery Saver Mode 비활성화.
                    int sdkVersion = Build.VERSION.SDK_INT;
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                    // The system exemption dialog opens only when the app is not yet exempt.
                    // refreshBleState below checks the same exemption and, when the BLE flag is
                    // set, writes setBackgroundFlag(false). So a tap before the user grants the
                    // exemption ends with the "always" row drawn as off until onResume
                    // re-evaluates.
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                    }

                    refreshBleState();
                }

            }
        });

        // Clears the background flag directly. If the BLE flag is set, refreshBleState below can
        // turn it on again when the app is exempt from battery optimizations and isBleReady() is
        // true.
        bleOnlyAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bleAlwaysOn = false;
                SupremaAc.getInstance().setBackgroundFlag(false);

                refreshBleState();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Pairs each permission name with its grant code, so the lookups below do not depend on
        // the order of the arrays.
        Map<String, Integer> resultList = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            resultList.put(permissions[i], grantResults[i]);
        }

        switch (requestCode) {
            // Request code 13 is judged by the fine-location result and code 12 by the
            // background-location result; 0 equals PackageManager.PERMISSION_GRANTED. A grant
            // enables the background mode and returns early, while a denial breaks out to the
            // shared reset after the switch.
            case 13: {
                if (resultList.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != null && resultList.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                    SupremaAc.getInstance().setBackgroundFlag(true);
                    bleAlwaysOn = true;

                    refreshBleState();

                    return;
                }
                break;
            }
            case 12: {
                if (resultList.get(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != null && resultList.get(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == 0) {
                    SupremaAc.getInstance().setBackgroundFlag(true);
                    bleAlwaysOn = true;

                    refreshBleState();

                    return;
                }
                break;
            }
            // Any other request code is only logged and returns before the reset, leaving flags
            // and toggles untouched.
            default: {
                LogUtil.log("Permission code : ", requestCode);
                return;
            }
        }

        // This is reached only on a denial for code 12 or 13. The background mode is switched off
        // and the location-permission runnable is posted.
        SupremaAc.getInstance().setBackgroundFlag(false);
        bleAlwaysOn = false;

        runOnUiThread(new LocationPermissionRunnable(Setting.this));

        // refreshBleState runs its own check afterwards: with the BLE flag set, it writes the
        // background flag from the exemption and isBleReady() again.
        refreshBleState();
    }


    @Override
    public void onResume() {
        super.onResume();

        SupremaAc.getInstance().setBleMode(2);

        // This is set before refreshState, so the box starts from the library's BLE flag. If the
        // value changes, the BLE listener runs with it.
        bleCheckBox.setChecked(SupremaAc.getInstance().isBleFlagSet());

        refreshState();
        refreshBleState();

        // Read once here and used for all three card-dependent rows. The row itself and its image
        // and text children are all enabled or disabled together, and the text is greyed when
        // disabled.
        boolean hasValidCard = SupremaAc.getInstance().hasValidCard();

        if (!hasValidCard) {
            twoFactorAuthButton.setEnabled(false);
            findViewById(R.id.fl_two_factor_auth_img).setEnabled(false);
            findViewById(R.id.fl_two_factor_auth_txt).setEnabled(false);
            ((TextView)findViewById(R.id.fl_two_factor_auth_txt)).setTextColor(getColor(R.color.colorCommunicationNoneText));
        } else {
            twoFactorAuthButton.setEnabled(true);
            findViewById(R.id.fl_two_factor_auth_img).setEnabled(true);
            findViewById(R.id.fl_two_factor_auth_txt).setEnabled(true);
            ((TextView)findViewById(R.id.fl_two_factor_auth_txt)).setTextColor(getColor(R.color.colorCommunicationSelectText));
        }

        enterLogButton.setEnabled(hasValidCard);
        findViewById(R.id.fl_enter_log_img).setEnabled(hasValidCard);
        findViewById(R.id.fl_enter_log_txt).setEnabled(hasValidCard);
        ((TextView)findViewById(R.id.fl_enter_log_txt)).setTextColor(getColor(hasValidCard ? R.color.colorCommunicationSelectText : R.color.colorCommunicationNoneText));

        noticeButton.setEnabled(hasValidCard);
        findViewById(R.id.fl_notice_img).setEnabled(hasValidCard);
        findViewById(R.id.fl_notice_txt).setEnabled(hasValidCard);
        ((TextView)findViewById(R.id.fl_notice_txt)).setTextColor(getColor(hasValidCard ? R.color.colorCommunicationSelectText : R.color.colorCommunicationNoneText));

        // Any exception from CardStore is printed, and the usage label keeps the visibility it had
        // before.
        try {
            CardStore cardStore = CardStore.getInstance();
            TextView twoFactorAuthTxt = findViewById(R.id.fl_two_factor_auth_use_txt);
            twoFactorAuthTxt.setVisibility(!cardStore.hasUsage2fa() ? View.GONE : View.VISIBLE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so closing this scene slides it out to the right with no
        // enter animation.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // Sent before the default back handling finishes the activity. The back button's listener
        // sends it once more after this returns.
        SupremaAc.getInstance().setBleMode(1);

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * With no NFC adapter, the NFC box is forced off and disabled, and BLE is forced on and shown
     * with its radio group. These setChecked calls run the checkbox listeners when the values
     * change. Otherwise only the NFC box is synced with isNfcAuthEnabled(). The method ends by
     * redrawing the BLE rows and posting the hide-overlay runnable.
     */
    protected void refreshState() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter == null) {
            nfcCheckBox.setChecked(false);
            nfcCheckBox.setEnabled(false);
            bleCheckBox.setChecked(true);
            bleCheckBox.setEnabled(true);
            bleRadioGroup.setVisibility(View.VISIBLE);
        } else {
            nfcCheckBox.setChecked(SupremaAc.getInstance().isNfcAuthEnabled());
        }

        refreshBleState();
        if (progressBar != null) {
            runOnUiThread(new SettingHideOverlayRunnable(Setting.this));
        }
    }

    /**
     * Reads hasUsage2fa() from CardStore on every call, so the result always reflects the
     * currently stored card.
     */
    private boolean isTwoFactorEnabled() {
        CardStore cardStore = CardStore.getInstance();
        return cardStore.hasUsage2fa();
    }

    /**
     * Besides redrawing, this writes setBackgroundFlag(true) or (false) to SupremaAc on every call, so it also
     * decides the stored mode.
     */
    private void refreshBleState() {
        // 카드가 없는 경우, 무조건 해당 기능은 Disable 한다.
        if (!SupremaAc.getInstance().hasValidCard()) {
            // Without a valid card, the screen is dimmed to 30% opacity, both boxes are disabled
            // and the radio group is hidden. The method returns before bleAlwaysOn or the
            // background flag is touched.
            settingLayout.setAlpha(0.3f);
            bleCheckBox.setEnabled(false);
            bleRadioGroup.setVisibility(View.GONE);
            nfcCheckBox.setEnabled(false);
            return;
        }

        settingLayout.setAlpha(1f);

        // BLE only 동작 가능 여부.
        if (SupremaAc.getInstance().isBleFlagSet()) {
            // BLE always 동작 가능 여부.
            bleRadioGroup.setEnabled(true);
            bleRadioGroup.setVisibility(View.VISIBLE);

            String packageName = getApplicationContext().getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // "Always" survives only when both hold: the app is exempt from battery optimizations
            // and isBleReady() is true. In every other case setBackgroundFlag(false) is written.
            if (pm.isIgnoringBatteryOptimizations(packageName) && SupremaAc.getInstance().isBleReady()) {
                bleRadioGroup.setVisibility(View.VISIBLE);
                SupremaAc.getInstance().setBackgroundFlag(true);
                bleAlwaysOn = true;
            } else {
                SupremaAc.getInstance().setBackgroundFlag(false);
                bleAlwaysOn = false;
            }
        }

        // NFC, BLE 둘 중 하나만 있을 경우, BLE 토글은 반드시 BLE always 가 아닌 상태로 동작한다.
        if (SupremaAc.getInstance().isNfcAuthEnabled() && !SupremaAc.getInstance().isBleFlagSet()) {
            bleRadioGroup.setVisibility(View.GONE);
            bleRadioGroup.setEnabled(false);

            bleAlwaysOn = false;
        }

        // The four drawables are fetched on each call. The two backgrounds and the two toggle
        // images are swapped between the rows depending on bleAlwaysOn.
        Drawable enabledBackground = getResources().getDrawable(R.drawable.setting_ble_connection_on_radius);
        Drawable distabledBackground = getResources().getDrawable(R.drawable.setting_ble_connection_off_radius);
        Drawable enabledToggle = getResources().getDrawable(R.drawable.ic_setting_ble_toggle_off);
        Drawable disabledToggle = getResources().getDrawable(R.drawable.ic_setting_ble_toggle_on);

        // Exactly one row gets the on background: bleAlwaysOn true highlights the "always" row,
        // and false highlights the app-only row. The toggle images are set the opposite way in
        // each pair.
        bleOnlyAppLayout.setBackground(bleAlwaysOn ? distabledBackground : enabledBackground);
        bleOnlyAppToggle.setImageDrawable(bleAlwaysOn ? enabledToggle : disabledToggle);
        bleAlwaysLayout.setBackground(bleAlwaysOn ? enabledBackground : distabledBackground);
        bleAlwaysToggle.setImageDrawable(bleAlwaysOn ? disabledToggle : enabledToggle);
    }

    /**
     * setChecked runs the BLE listener only when the value changes, so re-entry through here stops
     * once the box equals isBleFlagSet().
     */
    private void syncBleChecked() {
        boolean bleChecked = SupremaAc.getInstance().isBleFlagSet();
        bleCheckBox.setChecked(bleChecked);
    }

    /**
     * Shown in place of switching to "always" while two-factor use is on. Its button handler is
     * empty, so the only effect is the message.
     */
    private void showBleTwoAuthPopup () {
        DialogHelper.getInstance().showTitledMessage(Setting.this, getString(R.string.popup_title_ble_with_two_auth), getString(R.string.popup_message_ble_with_two_auth), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }

    // Click listener for Two Factor Auth
    View.OnClickListener twoFactorAuthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The BLE and NFC flags are captured when the row is tapped. The dialog callback uses
            // these snapshots later but reads bleAlwaysOn at the moment it runs.
            final CardStore cardStore = CardStore.getInstance();
            final boolean two_auth_enable = cardStore.hasUsage2fa();
            final boolean bleChecked = SupremaAc.getInstance().isBleFlagSet();
            final boolean nfcChecked = SupremaAc.getInstance().isNfcAuthEnabled();

            // With two-factor use on, the screen opens only while BLE is not in always mode;
            // otherwise the tap does nothing. Without it, a dialog is shown whose button opens the
            // screen when BLE is on in app-only mode or NFC alone is on. For example, BLE on in
            // always mode gives no navigation from either path.
            if (two_auth_enable) {
                if (!bleAlwaysOn) {
                    openTwoFactorAuth();
                }
            } else {
                DialogHelper.getInstance().showTitledMessage(context, getString(R.string.popup_two_factor_auth_ble_title), getString(R.string.popup_two_factor_auth_ble_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((bleChecked && !bleAlwaysOn) || (!bleChecked && nfcChecked)) {
                            openTwoFactorAuth();
                        }
                    }

                });
            }
        }
    };

    View.OnClickListener enterLogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openEnterLog();
        }
    };

    View.OnClickListener noticeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openNotices();
        }
    };

    View.OnClickListener manualCardDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openActiveCode();
        }
    };

    View.OnClickListener additionalMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openAdditionalMenu();
        }
    };

    View.OnClickListener helpDeskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openHelpDesk();
        }
    };

    /**
     * CLEAR_TOP with NEW_TASK brings an existing instance of the target scene forward and closes
     * the scenes above it, instead of stacking a second copy. The following open methods use the
     * same flags and slide-in transition.
     */
    private void openEnterLog() {
        Intent enterLogIntent = new Intent(Setting.this, SearchEnterLog.class);
        enterLogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        enterLogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(enterLogIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    private void openActiveCode() {
        Intent manualCardDownloadIntent = new Intent(Setting.this, ActiveCode.class);
        manualCardDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        manualCardDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(manualCardDownloadIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    private void openNotices() {
        Intent noticesIntent = new Intent(Setting.this, Notices.class);
        noticesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        noticesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(noticesIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    private void openTwoFactorAuth() {
        Intent twoFactorAuthIntent = new Intent(Setting.this, TwoFactorAuthentications.class);
        twoFactorAuthIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        twoFactorAuthIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(twoFactorAuthIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    private void openAdditionalMenu() {
        Intent additionalMenusIntent = new Intent(Setting.this, AdditionalMenu.class);
        additionalMenusIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        additionalMenusIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(additionalMenusIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * When run, hides this scene's loading overlay through refreshOnUi; the handler field can post
     * it.
     */
    class UiUpdater implements Runnable {
        @Override
        public void run() {
            Setting.refreshOnUi(Setting.this);
        }
    }

    /**
     * Static and given the scene as an argument. It posts the hide-overlay runnable on that
     * scene's UI thread and does nothing when its progressBar is null.
     */
    static public void refreshOnUi(Setting current) {
        if (current.progressBar != null) {
            current.runOnUiThread(new SettingHideOverlayRunnable(current));
        }
    }

    /**
     * Unlike the other open methods, this one builds the intent from the context field and sets no
     * transition override after starting the scene.
     */
    private void openHelpDesk() {
        Intent helpDeskIntent = new Intent(context, HelpDesk.class);
        helpDeskIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        helpDeskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(helpDeskIntent);
    }
}

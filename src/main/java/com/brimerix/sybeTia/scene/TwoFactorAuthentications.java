/*
 * Lets the user pick one second-factor mode: none, PIN or pattern, with a biometric switch offered
 * for the PIN and pattern modes. Three public flags hold the choice, and each setter clears them
 * before setting one. onResume derives the choice from CardStore, preferring a stored PIN over a
 * stored pattern, then redraws the radio buttons and menus from the flags. Clicks go to listener
 * objects built with this scene; the public static helpers forward to instance methods that open
 * PinCodeLock or PatternLock with a STATUS_TYPE extra, open the system security settings, or
 * change the flags. Every call to hasPin or hasPattern also relabels its register/modify row.
 */
package com.brimerix.sybeTia.scene;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.card.CardStore;
import app.card.EnvConfig;
import app.common.BiometricHelper;
import app.dialog.DialogHelper;
import app.listeners.TwoFactorBackClick;
import app.listeners.TwoFactorCheckedListener;
import app.listeners.TwoFactorConfirmListener;
import app.listeners.TwoFactorDeleteListener;
import app.listeners.TwoFactorDeleteListener2;
import app.listeners.TwoFactorDialogConfirm;
import app.listeners.TwoFactorDisableListener;
import app.listeners.TwoFactorEnableListener;
import app.listeners.TwoFactorModifyClick;
import app.listeners.TwoFactorNoOpDialog;
import app.listeners.TwoFactorRegisterClick;
import app.listeners.TwoFactorRetryListener;
import app.listeners.TwoFactorRetryListener2;

import com.brimerix.sybeTia.R;

public class TwoFactorAuthentications extends AcScene {

    /*
    UI Elements
     */
    public RadioButton noUsageRadio, pinRadio, patternRadio;
    public ImageButton backButton;
    public FrameLayout noUsageMenu, pinMenu, patternMenu, pinChangeMenu, patternChangeMenu, biometricMenu;
    public Switch biometricSwitch;

    /*
    Boolean Vals
     */
    public boolean noUsageSelected = true, pinSelected = false, patternSelected = false;

    /*
    Listeners
     */
    public View.OnClickListener noUsageClickListener, pinClickListener, patternClickListener, pinChangeClickListener, patternChangeClickListener, backClickListener;
    public CompoundButton.OnCheckedChangeListener biometricCheckListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_two_factor_auth);

        noUsageRadio = findViewById(R.id.rb_no_usage);
        pinRadio = findViewById(R.id.rb_pin);
        patternRadio = findViewById(R.id.rb_pattern);
        backButton = findViewById(R.id.btn_back);

        noUsageMenu = findViewById(R.id.menu_no_usage);
        pinMenu = findViewById(R.id.menu_pin);
        patternMenu = findViewById(R.id.menu_pattern);
        pinChangeMenu = findViewById(R.id.menu_pin_register_chagne);
        patternChangeMenu = findViewById(R.id.menu_pattern_register_change);
        biometricMenu = findViewById(R.id.menu_biometric_auth);
        biometricSwitch = findViewById(R.id.sw_biometric);

        // Each listener is constructed with this scene, and one instance serves both a row and its
        // radio button, so tapping either behaves the same.
        noUsageClickListener = new TwoFactorConfirmListener(this);
        pinClickListener = new TwoFactorEnableListener(this);
        patternClickListener = new TwoFactorDisableListener(this);
        pinChangeClickListener = new TwoFactorRegisterClick(this);
        patternChangeClickListener = new TwoFactorModifyClick(this);
        backClickListener = new TwoFactorBackClick(this);
        biometricCheckListener = new TwoFactorCheckedListener(this);

        noUsageMenu.setOnClickListener(noUsageClickListener);
        noUsageRadio.setOnClickListener(noUsageClickListener);
        pinMenu.setOnClickListener(pinClickListener);
        pinRadio.setOnClickListener(pinClickListener);
        patternMenu.setOnClickListener(patternClickListener);
        patternRadio.setOnClickListener(patternClickListener);
        pinChangeMenu.setOnClickListener(pinChangeClickListener);
        patternChangeMenu.setOnClickListener(patternChangeClickListener);
        backButton.setOnClickListener(backClickListener);
        biometricSwitch.setOnCheckedChangeListener(biometricCheckListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!CardStore.getInstance().getUsage2faPin().isEmpty()) { /// PIN 이 등록되있으면 PIN 선택한다.
            selectPin();
        }
        else if (!CardStore.getInstance().getUsage2faPattern().isEmpty()) { /// PATTERN 이 등록되있으면 PATTERN 선택한다.
            selectPattern();
        }
        else {
            // This branch runs only when both stored values are empty, so neither dialog in
            // confirmNoUsage can show; it just resets the flags to no-usage.
            confirmNoUsage();
        }
        // The views are redrawn only after the flags are set, since the flags alone do not change
        // them.
        updateRadioButtons();
        updateMenuVisibility();
    }

    /**
     * Both checks go through hasPin and hasPattern, so a call also updates the matching row title.
     */
    public static boolean isPinRegistered(TwoFactorAuthentications authentications){
        return authentications.hasPin();
    }
    public static boolean isPatternRegistered(TwoFactorAuthentications authentications) { return authentications.hasPattern();}

    public static void onNoUsageSelected(TwoFactorAuthentications authentications){authentications.confirmNoUsage();}

    public static void openPatternLock(TwoFactorAuthentications authentications, String s){authentications.startPatternLock(s);}
    public static void openPinLock(TwoFactorAuthentications authentications, String s){authentications.startPinLock(s);}
    /**
     * After a deletion the PIN flag is set again, so PIN stays the selected mode; no views are
     * redrawn here.
     */
    public static void onPinDeleted(TwoFactorAuthentications authentications) {
        authentications.clearSelection();
        authentications.pinSelected = true;
    }
    /**
     * Same as onPinDeleted, but leaves pattern as the selected mode.
     */
    public static void onPatternDeleted(TwoFactorAuthentications authentications) {
        authentications.clearSelection();
        authentications.patternSelected = true;
    }

    /**
     * Static forwarders called from the listener objects; each passes straight to the instance
     * method.
     */
    public static void openSecuritySettings(TwoFactorAuthentications authentications){authentications.startSecuritySettings();}
    public static void onBiometricCheckedChanged(TwoFactorAuthentications authentications, boolean checked) {authentications.onBiometricToggled(checked);}


    /*
    UI Methods
     */
    private void startPinLock(String status) {
        // STATUS_TYPE carries the caller's status string to PinCodeLock; CLEAR_TOP with NEW_TASK
        // brings an existing instance forward.
        Intent intent = new Intent(this, PinCodeLock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("STATUS_TYPE",status);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    private void startPatternLock(String status) {
        // Same launch as startPinLock, aimed at PatternLock.
        Intent intent = new Intent(this, PatternLock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("STATUS_TYPE", status);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /// ui update
    public final void updateRadioButtons(){
        String selectionState = "No usage : " + noUsageSelected + " Pin : " + pinSelected + " Pattern : " + patternSelected;
        boolean isDev = EnvConfig.isDev;
        // selectPin, selectPattern, confirmNoUsage and the deletion helpers each leave exactly one
        // flag true, so one radio ends up checked.
        noUsageRadio.setChecked(noUsageSelected);
        pinRadio.setChecked(pinSelected);
        patternRadio.setChecked(patternSelected);
    }

    public final void updateMenuVisibility() {
        // No-usage hides both change rows and the biometric row; PIN or pattern shows only its own
        // change row and leaves the biometric row to updateBiometricMenu. With no flag set nothing
        // is changed.
        if(noUsageSelected) {
            pinChangeMenu.setVisibility(View.GONE);
            patternChangeMenu.setVisibility(View.GONE);
            biometricMenu.setVisibility(View.GONE);
        } else if(pinSelected){
            pinChangeMenu.setVisibility(View.VISIBLE);
            patternChangeMenu.setVisibility(View.GONE);
            updateBiometricMenu();
        } else if(patternSelected) {
            pinChangeMenu.setVisibility(View.GONE);
            patternChangeMenu.setVisibility(View.VISIBLE);
            updateBiometricMenu();
        }
    }

    public final void updateBiometricMenu() {

        boolean isBiometricAuthenticatable = BiometricHelper.getInstance().canAuthenticate(this);
        boolean biometricSwitchState = CardStore.getInstance().isUsage2faBiometric();

        // The switch shows on only if canAuthenticate is true and CardStore holds biometric as on;
        // a stored true with canAuthenticate false gives false.
        biometricSwitchState = isBiometricAuthenticatable && biometricSwitchState;

        // && binds tighter than ||, so this reads (pinSelected && hasPin()) || (patternSelected &&
        // hasPattern()); hasPattern and its title update run only when the PIN side is false.
        boolean isUsage2faRegistered = pinSelected&&hasPin() || patternSelected&&hasPattern();

        // 2fa로 USE 등록이 되어있어야 생체인증 여부가 유효함
        if(isUsage2faRegistered) {
            biometricMenu.setVisibility(View.VISIBLE);
            biometricSwitch.setChecked(biometricSwitchState);
        }
        else {
            biometricMenu.setVisibility(View.GONE);
        }
    }

    /*
    Listener Methods
     */

    public final void onBiometricToggled(boolean checked) {

        boolean isBiometricAvailable = BiometricHelper.getInstance().canAuthenticate(getApplicationContext());

        // The choice is stored before the availability check; when biometrics are available it is
        // kept as is.
        CardStore.getInstance().setUsage2faBiometric(checked);
        // 생체인증 사용가능한지 확인
        if(isBiometricAvailable) { /// 생체인증 가능한지 확인허고 멤버 변수만 업데이트
        }
        else if(checked){
            // 생체인증 등록된 데이터 없을때!
            // 생체인증 사용하겠다고 하려는 사람한테 팝업
            CardStore.getInstance().setUsage2faBiometric(false);
            // Turning the switch on while biometrics are unavailable rolls back both the stored
            // value and the switch; setChecked(false) also fires the switch's change listener with
            // false.
            biometricSwitch.setChecked(false);
            // The confirm and cancel handlers are objects built with this scene.
            DialogHelper.getInstance().showTwoAuthDialog(this,
                    getString(R.string.no_bimetric_data_title),
                    getString(R.string.no_bimetric_data_detail),
                    getString(R.string.popup_ok),
                    getString(R.string.popup_cancel),
                    new TwoFactorDialogConfirm(this),
                    new TwoFactorNoOpDialog(this));
        }
    }

    public final void startSecuritySettings() {
        // Opens the system security settings screen, with no override transition.
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*
    Utility Methods
    */


    public final boolean hasPin(){
        boolean res = false;
        // An empty stored PIN means none is registered: the row reads registration and false is
        // returned; any other value reads modification and returns true.
        if (CardStore.getInstance().getUsage2faPin().equals("")) {
            setPinTitle("REGISTER");
            res = false;
        } else {
            setPinTitle("MODIFY");
            res = true;
        }
        return res;
    }

    public final boolean hasPattern(){
        boolean res = false;
        // Same rule as hasPin, applied to the stored pattern and its row.
        if (CardStore.getInstance().getUsage2faPattern().equals("")) {
            setPatternTitle("REGISTER");
            res = false;
        } else {
            setPatternTitle("MODIFY");
            res = true;
        }
        return res;
    }

    public final void setPatternTitle(String s) {
        TextView textView = findViewById(R.id.txt_pattern_reg);
        // A value other than REGISTER or MODIFY leaves the text unchanged.
        if(s.equals("REGISTER"))
            textView.setText(R.string.pattern_registration);
        else if(s.equals("MODIFY"))
            textView.setText(R.string.pattern_modification);
    }
    public final void setPinTitle(String s) {
        TextView textView = findViewById(R.id.txt_pin_reg);
        if(s.equals("REGISTER"))
            textView.setText(R.string.pin_registration);
        else if(s.equals("MODIFY"))
            textView.setText(R.string.pin_modification);
    }

    /**
     * Leaves all three flags false; every caller here then sets one flag.
     */
    public final void clearSelection(){
        noUsageSelected = false;
        pinSelected = false;
        patternSelected = false;
    }

    /// NO USAGE 선택시 explain 창을 띄움
    public final void confirmNoUsage(){
        // A dialog appears only when the current mode has a stored value, and because of the short
        // circuit hasPin runs only when pinSelected is true.
        if(pinSelected && hasPin()) {
            DialogHelper.getInstance().showTwoAuthDialog(this,
                    getString(R.string.ask_selected_no_usage),
                    getString(R.string.ask_to_delete_pin_detail),
                    getString(R.string.popup_ok),
                    getString(R.string.popup_cancel),
                    new TwoFactorDeleteListener(this),
                    new TwoFactorRetryListener(this));
        }
        else if(patternSelected && hasPattern()) {
            DialogHelper.getInstance().showTwoAuthDialog(this,
                    getString(R.string.ask_selected_no_usage),
                    getString(R.string.ask_to_delete_pattern_detail),
                    getString(R.string.popup_ok),
                    getString(R.string.popup_cancel),
                    new TwoFactorDeleteListener2(this),
                    new TwoFactorRetryListener2(this));
        }
        // The flags switch to no-usage right after the dialog call, whatever the answer; the
        // answer goes to the listener objects.
        clearSelection();
        noUsageSelected = true;
    }

    /**
     * Clears the other flags first so only PIN stays selected.
     */
    public final void selectPin(){
        clearSelection();
        pinSelected = true;
    }

    public final void selectPattern(){
        clearSelection();
        patternSelected = true;
    }

}

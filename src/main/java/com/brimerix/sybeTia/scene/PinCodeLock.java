/*
 * Runs a six-dot PIN screen that registers, changes, deletes or checks the PIN kept in the
 * CardStore singleton. onCreate picks the mode from the STATUS_TYPE extra and from whether a PIN
 * is stored. onPinEntered waits until pinLength is 6 and then branches on mode and stage. Register
 * and modify keep the first entry in firstPin and compare the next entry against it in
 * handlePinConfirm. One Handler orders the delayed dot resets, field clears, focus requests and
 * finishing. In lock-check mode a biometric prompt can start on resume, and a pass ends the screen
 * with result 200.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.card.CardStore;
import app.common.BiometricHelper;
import app.dialog.DialogHelper;
import app.listeners.PinCodeClearDialogListener;
import app.listeners.PinCodeDoneActionListener;
import app.listeners.PinCodeExitDialogListener;
import app.listeners.PinCodeLockRunnable;
import app.listeners.PinCodeResetDialogListener;
import app.listeners.PinCodeResetTask;
import app.listeners.PinCodeToggleClickListener;
import app.listeners.PinDigitWatcher;

import com.brimerix.sybeTia.R;

public class PinCodeLock extends AcScene {

    // Pin Mode
    public enum PinMode {
        REGISTER,
        MODIFY,
        DELETE,
        LOCK_CHECK
    }

    // Pin Stage
    public enum PinStage {
        /**
         * FIRST takes the first entry. SECOND takes the re-entry in register mode, or the new PIN
         * in modify mode. THIRD is reached only in modify mode, for re-entering the new PIN.
         */
        FIRST,
        SECOND,
        THIRD
    }

    /**
     * Selects the title and message in showFailureDialog. In this class every caller passes
     * INCORRECT_PIN.
     */
    public enum PinFailure {
        FAIL_REGISTER,
        INCORRECT_PIN,
        FAIL_MODIFY,
        FAIL_DELETE
    }

    /**
     * handlePinConfirm maps REGISTER to INCORRECT_RE_INPUT and MODIFY to INCORRECT_MODIFIED_PIN.
     * The mapping chooses which mismatch message is shown.
     */
    public enum RetryError {
        INCORRECT_RE_INPUT,
        INCORRECT_MODIFIED_PIN
    }



    public PinMode mode = PinMode.REGISTER; // 기본값, on create에서 부여
    public PinStage stage; // on create에서 PinStage.FIRST로 부여
    /**
     * An empty string means no first entry is held yet. handlePinConfirm relies on this to tell a
     * first entry from its re-entry.
     */
    public String firstPin = ""; // 재입력 로직으로 핀코드 핸들링에서 사용됨.

    /**
     * onPinEntered does nothing but refocus the field until this equals 6.
     */
    public int pinLength;
    public EditText pinEdit;

    public View dot1,dot2,dot3,dot4,dot5,dot6;
    public TextView pinInputText;
    public ImageButton backButton;
    public Handler handler;
    public InputMethodManager inputMethodManager;
    public LinearLayout nextBiometricLayout;
    public View nextBiometricView;
    public TextView nextBiometricText;

    /**
     * Runs when a wrong-PIN dialog is dismissed. The dots turn gray and clearPinInput is scheduled
     * at 250 ms, and its own 500 ms delay empties the field at about 750 ms. Focus and the
     * keyboard return at 500 ms.
     */
    public android.content.DialogInterface.OnClickListener  retryListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyDotColor(PinCodeLock.this, "GRAY");
                    clearPinInput();
                }
            }, 250);

            PinCodeLock.this.handler.postDelayed(PinCodeLock.this.focusRunnable, 500);
        }
    };
    /**
     * Runs when a re-entered PIN does not match. The dots turn red, PinCodeResetTask runs after
     * 250 ms, and focus returns after 500 ms.
     */
    public android.content.DialogInterface.OnClickListener failListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            applyDotColor(PinCodeLock.this, "RED");
            PinCodeLock.this.setDotColor("RED");
            PinCodeLock.this.handler.postDelayed(new PinCodeResetTask(PinCodeLock.this), 250);
            PinCodeLock.this.handler.postDelayed(PinCodeLock.this.focusRunnable, 500);
        }
    };
    public View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PinCodeLock.this.finish();
        }
    };
    /**
     * Focuses pinEdit and opens the soft keyboard on it. Callers post it with delays of 100, 300
     * or 500 ms so that it runs after any pending reset.
     */
    public Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            PinCodeLock.this.pinEdit.requestFocus();
            PinCodeLock.this.inputMethodManager.showSoftInput(PinCodeLock.this.pinEdit, 0);
        }
    };

    /**
     * Result code 200 marks a passed check. Both showGreenAndFinish and a biometric success end
     * here.
     */
    public static void finishSuccess(PinCodeLock sink) {
        sink.setResult(200);
        sink.finish();
    }

    /**
     * These static forwarders take the activity as sink and call the matching instance method on
     * it.
     */
    public static void applyDotColor(PinCodeLock sink, String color) {
        sink.setDotColor(color);
    }

    public static void requestBiometricAuth(PinCodeLock sink) {
        sink.startBiometricAuth();
    }

    public static boolean isBiometricOn(PinCodeLock sink) {
        return sink.isBiometricEnabled();
    }

    public static void launchSecuritySettings(PinCodeLock sink) {
        sink.openSecuritySettings();
    }

    public static void completeAndFinish(PinCodeLock sink) {
        sink.showGreenAndFinish();
    }

    // 수정 모드의 세 번째 단계에서는 두 번째 단계로, 그 외에는 첫 단계로 되돌림
    public static void resetStage(PinCodeLock sink) {
        // For example, MODIFY at THIRD goes back to SECOND and keeps the already verified
        // current-PIN step. REGISTER at SECOND goes back to FIRST. firstPin is left unchanged.
        sink.stage = sink.mode == PinMode.MODIFY && sink.stage == PinStage.THIRD ? PinStage.SECOND : PinStage.FIRST;
    }

    /**
     * Picks the prompt text from mode and stage and writes it to pinInputText. DELETE and
     * LOCK_CHECK ignore the stage.
     */
    public final void updatePinHint()
    {
        String message = "";
        switch (mode) {
            case     MODIFY :{
                switch (stage) {
                    case FIRST:
                        message = getResources().getString(R.string.input_current_pin);
                        break;
                    case SECOND:
                        message = getResources().getString(R.string.input_modified_pin);
                        break;
                    case THIRD:
                        message= getResources().getString(R.string.retry_modified_pin);
                        break;
                    default:
                        message = getResources().getString(R.string.retry_modified_pin);
                        hideKeyboard();
                        showGreenAndFinish();
                        break;
                }
                break;
            }
            case DELETE: {
                message = getString(R.string.input_current_pin);
                break;
            }
            case REGISTER: {
                switch (stage) {
                    case FIRST:
                        message = getResources().getString(R.string.input_registered_pin);
                        break;
                    // REGISTER at SECOND or later always shows the re-entry prompt.
                    case SECOND:
                    default:
                        message = getResources().getString(R.string.retry_registered_pin);
                        break;
                }
                break;
            }
            case LOCK_CHECK: {
                message = getString(R.string.input_has_registered_pin);
                break;
            }
        }
        pinInputText.setText(message);
    }


    // 입력된 핀을 처리함.
    public static void onPinEntered(PinCodeLock sink) {
        // For any length other than 6, the method only refocuses the field after 100 ms and
        // compares nothing.
        if (sink.pinLength != 6) {
            sink.handler.postDelayed(sink.focusRunnable, 100);
            return;
        }

        // 모드 별 pinEdit 처리
        if (sink.mode == PinMode.REGISTER) {
            sink.handlePinConfirm();
        } else if (sink.mode == PinMode.MODIFY) {
            // The first modify stage checks the current PIN. The later stages use the two-entry
            // confirm, and because firstPin is still empty the new PIN entered at SECOND becomes
            // firstPin.
            if (sink.stage == PinStage.FIRST) {
                boolean isMatch = sink.pinsMatch(sink.getStoredPin(), sink.getEnteredPin());
                if (isMatch) {
                   // The stage advances before the hint refresh so the next prompt is shown.
                   // clearPinInput refreshes the hint again when it empties the field.
                   sink.advanceStage();
                   sink.updatePinHint();
                   sink.clearPinInput();
                } else {
                    sink.showFailureDialog(PinFailure.INCORRECT_PIN, sink.retryListener);
                }
            } else {
                sink.handlePinConfirm();
            }
        } else if (sink.mode == PinMode.DELETE) {
            boolean isMatch = sink.pinsMatch(sink.getStoredPin(), sink.getEnteredPin());
            if (isMatch) {
                // This method does not change the stored PIN. The dialog's button goes to
                // PinCodeExitDialogListener.
                DialogHelper.getInstance().showTitledMessage(
                        sink,
                        sink.getString(R.string.complete_pin_delete),
                        sink.getString(R.string.disable_two_factor_auth_detail),
                        new PinCodeExitDialogListener(sink));
            } else {
                sink.showFailureDialog(PinFailure.INCORRECT_PIN, sink.retryListener);
            }
        } else if (sink.mode == PinMode.LOCK_CHECK) {
            boolean isMatch = sink.pinsMatch(sink.getStoredPin(), sink.getEnteredPin());
            if (isMatch) {
                sink.showGreenAndFinish();
            } else {
                sink.showFailureDialog(PinFailure.INCORRECT_PIN, sink.retryListener);
            }
        }
    }

    /**
     * An empty result means no PIN is registered, and onCreate then forces REGISTER mode.
     */
    public final String getStoredPin() {
        return CardStore.getInstance().getUsage2faPin();
    }



    public final String getEnteredPin() {
        return pinEdit.getText().toString();
    }

    /**
     * pin1 must not be null, because equals is called on it.
     */
    public final boolean pinsMatch(String pin1, String pin2) {
        return pin1.equals(pin2);
    }

    /**
     * The green dots stay visible for 500 ms before the screen finishes with result 200.
     */
    public final void showGreenAndFinish(){
        setDotColor("GREEN");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSuccess(PinCodeLock.this);
            }
        }, 500);
    }

    /**
     * Any string other than RED or GREEN gives gray dots.
     */
    public final void setDotColor(String color){
        // Reassigning a recognised value to its own literal makes it the same interned String as
        // the literals below. The == tests then match even for a colour string built at runtime.
        if (color.equals("RED")) {
            color = "RED";
        } else if (color.equals("GREEN")) {
            color = "GREEN";
        } else if (color.equals("GRAY")) {
            color = "GRAY";
        }

        int image_id = R.drawable.ellipse_gray;
        if(color == "RED")
            image_id = R.drawable.ellipse_red;
        else if(color == "GREEN")
            image_id = R.drawable.ellipse_green;
        else
            image_id = R.drawable.ellipse_gray;

        dot1.setBackground(ContextCompat.getDrawable(this, image_id));
        dot2.setBackground(ContextCompat.getDrawable(this, image_id));
        dot3.setBackground(ContextCompat.getDrawable(this, image_id));
        dot4.setBackground(ContextCompat.getDrawable(this, image_id));
        dot5.setBackground(ContextCompat.getDrawable(this, image_id));
        dot6.setBackground(ContextCompat.getDrawable(this, image_id));
    }

    /**
     * Only the title and message change between failure kinds, and the default case leaves both
     * empty. destination is passed to DialogHelper as the dialog's click listener.
     */
    public final void showFailureDialog(PinFailure failMode, DialogInterface.OnClickListener destination){
        String title = "";
        String message = "";

        switch(failMode)
        {
            case FAIL_REGISTER:{
                title = getString(R.string.popup_title_occur_problem);
                message = getString(R.string.popup_failure_pin_register);
                break;
            }
            case FAIL_DELETE:
                title = getString(R.string.popup_title_occur_problem);
                message = getString(R.string.popup_failure_delete_pin);
                break;
            case FAIL_MODIFY:
                title = getString(R.string.popup_title_occur_problem);
                message = getString(R.string.popup_failure_modified_pin);
                break;
            case INCORRECT_PIN:
                title = getString(R.string.popup_title_pin_wrong_input);
                message = getString(R.string.popup_incorrect_pin_short);
                break;
            default:
                break;
        }

        DialogHelper.getInstance().showTitledMessage(this, title, message, destination);
    }

    /**
     * Stores an empty PIN, which getStoredPin callers treat as no PIN registered, and clears the
     * biometric setting in CardStore.
     */
    public static void resetPin(PinCodeLock sink) {
        sink.savePin("");
        CardStore.getInstance().clearUsage2faBiometric();
    }

    /**
     * The stored pattern is cleared before the new PIN is written.
     */
    public final void savePin(String pinData) {
        CardStore cardStore = CardStore.getInstance();
        cardStore.clearUsage2faPattern();
        cardStore.setUsage2faPin(pinData);
    }

    public final boolean isBiometricEnabled() {
        return CardStore.getInstance().isUsage2faBiometric();
    }

    public final void setBiometricEnabled(boolean enabled) {
        CardStore.getInstance().setUsage2faBiometric(enabled);
    }

    /**
     * Shows the radio-on drawable with the "now use" text and style when the stored flag is set.
     * Otherwise it shows the radio-off drawable with the "next use" text and style.
     */
    public final void updateBiometricButton() {
        if(isBiometricEnabled()) {
            this.nextBiometricView.setBackground(getDrawable(R.drawable.small_radiobutton_on));
            this.nextBiometricText.setText(getString(R.string.now_use_biometric));
            nextBiometricText.setTextAppearance(R.style.txt_now_use_biometric);
        } else {
            this.nextBiometricView.setBackground(getDrawable(R.drawable.small_radiobutton_off));
            this.nextBiometricText.setText(getString(R.string.next_biometric_use));
            nextBiometricText.setTextAppearance(R.style.txt_next_use_biometric);
        }
    }

    /**
     * GONE removes the row from the layout. The button is then redrawn from the stored flag.
     */
    public final void setBiometricVisible(boolean visible) {
        LinearLayout next_biometric = (LinearLayout) this.findViewById(R.id.ll_next_biometric);
        next_biometric.setVisibility(visible ? View.VISIBLE : View.GONE);

        updateBiometricButton();
    }


    /**
     * The flag is written first. If canAuthenticate reports false, an enable is reverted to false
     * and a dialog offers the security settings.
     */
    public final void onBiometricToggled(boolean enabled) {
        // For example, with enabled true and canAuthenticate false, the flag is written true, then
        // set back to false, and the dialog is shown. With enabled false, the flag always ends
        // false.
        boolean hasBiometricData = BiometricHelper.getInstance().canAuthenticate(PinCodeLock.this.getApplicationContext());
        setBiometricEnabled(enabled);

        if (!hasBiometricData && enabled) {
            setBiometricEnabled(false);
            showNoBiometricDialog();
        }

        updateBiometricButton();
    }

    public final void handlePinConfirm() {
        // The entry is read before advanceStage runs. The stage advances on every call, whether
        // the entries match or not.
        String resultedPin = getEnteredPin();// 현재 PIN

        // 스테이지를 다음으로 전환
        advanceStage();

        // The first of two entries is kept and the field is cleared for re-entry. For example,
        // REGISTER with 123456 at FIRST sets the stage to SECOND and firstPin to 123456.
        if (firstPin.equals("")) {
            firstPin = resultedPin;
            clearPinInput();
        } else if (firstPin.equals(resultedPin)) {

            // "저장"한다
            savePin(resultedPin);

            // Both modes save the PIN first, and only the follow-up dialog and its listener
            // differ.
            if (mode == PinMode.MODIFY) {
                DialogHelper.getInstance().showTitledMessage(this,
                        getString(R.string.complete_popup_pin_title),
                        getString(R.string.complete_popup_pin_message),
                        new PinCodeClearDialogListener(this));
            }else if(mode == PinMode.REGISTER){

                DialogHelper.getInstance().showTitledMessage(this,
                        getString(R.string.pin_active_on),
                        getString(R.string.pin_pattern_active_on_detial),
                        new PinCodeResetDialogListener(this));
            }
        } else {
            // The second entry differs from firstPin. firstPin is not cleared here, and
            // failListener handles the dialog button.
            RetryError retryMode = RetryError.INCORRECT_RE_INPUT;
            String title = "";
            String message = "";

            android.content.DialogInterface.OnClickListener destination =failListener;

            if (mode == PinMode.REGISTER) {
                retryMode = RetryError.INCORRECT_RE_INPUT; // R.string.popup_incorrect_pin_long
            } else if (mode == PinMode.MODIFY) {
                retryMode = RetryError.INCORRECT_MODIFIED_PIN; // R.string.popup_incorrect_modified_pin
            }

            switch(retryMode) {
                case INCORRECT_RE_INPUT:
                    title = getString(R.string.popup_title_pin_wrong_input);
                    message = getString(R.string.popup_incorrect_pin_long);
                    break;
                case INCORRECT_MODIFIED_PIN:
                    title = getString(R.string.popup_title_pin_wrong_input);
                    message = getString(R.string.popup_incorrect_modified_pin);
                    break;
            }

            DialogHelper.getInstance().showTitledMessage(this, title, message, destination);
        }
    }

    /**
     * Hands the callback to BiometricHelper, then starts the helper's prompt with the helper's
     * promptInfo.
     */
    public final void startBiometricAuth(){

        BiometricPrompt.AuthenticationCallback prompt =  new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // On any prompt error, PIN entry takes over again: the stage is reset, the field
                // cleared, and the keyboard reopened after 100 ms.
                resetStage(PinCodeLock.this);
                clearPinInput();
                handler.postDelayed(focusRunnable, 100);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Biometric success skips the green dots and finishes with result 200 at once.
                finishSuccess(PinCodeLock.this);
            }
        };

        BiometricHelper.getInstance().authenticate(this, prompt);

        BiometricHelper.getInstance().prompt.authenticate(BiometricHelper.getInstance().promptInfo);

    }

    public final void updateTitle() {
        TextView title = (TextView)findViewById(R.id.title_pin_txt);
        switch(mode) {
            case REGISTER:
                title.setText(getString(R.string.pin_registration));
                break;
            case MODIFY:
                title.setText(getString(R.string.pin_modification));
                break;
            case DELETE:
                title.setText(getString(R.string.pin_delete));
                break;
            case LOCK_CHECK:
                title.setText(getString(R.string.title_two_factor_auth));
                break;
        }
    }

    /**
     * Sets up the view and listeners and chooses the mode. DELETE in the extra always wins, and an
     * empty stored PIN otherwise forces REGISTER. MODIFY and STATUS_LOCK_CHECK apply only when a
     * PIN is stored, and any other value keeps REGISTER. For example, STATUS_TYPE MODIFY with no
     * stored PIN gives REGISTER.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_NoActionBar_Subs);

        setContentView(R.layout.scene_pincode);

        stage = PinStage.FIRST;
        firstPin = "";

        pinEdit = findViewById(R.id.pin_code_edit);
        dot1 = findViewById(R.id.ellipse_8);
        dot2 = findViewById(R.id.ellipse_9);
        dot3 = findViewById(R.id.ellipse_10);
        dot4 = findViewById(R.id.ellipse_11);
        dot5 = findViewById(R.id.ellipse_12);
        dot6 = findViewById(R.id.ellipse_13);
        pinInputText = findViewById(R.id.pin_input_txt);
        backButton = findViewById(R.id.btn_back);

        nextBiometricLayout = findViewById(R.id.ll_next_biometric);
        nextBiometricView = findViewById(R.id.view_next_biometric);
        nextBiometricText = findViewById(R.id.text_next_biometric);
        nextBiometricLayout.setOnClickListener(new PinCodeToggleClickListener(this));

        backButton.setOnClickListener(closeListener);
        pinEdit.setOnEditorActionListener(new PinCodeDoneActionListener(this));

        pinEdit.addTextChangedListener(new PinDigitWatcher(this));

        String storedPin = getStoredPin();

        Bundle intentData = getIntent().getExtras();

        String data = "";
        if(intentData != null)
            data = intentData.getString("STATUS_TYPE", "");

        // The biometric row is hidden by default, and only lock-check mode shows it again below.
        setBiometricVisible(false);

        if(data.equals("DELETE"))
        {
            mode = PinMode.DELETE;
        }else{
            if(storedPin.equals(""))
                mode = PinMode.REGISTER;
            else if(data.equals("MODIFY"))
                mode = PinMode.MODIFY;
            else if(data.equals("STATUS_LOCK_CHECK"))
            {
                mode = PinMode.LOCK_CHECK;
                setBiometricVisible(true);
            }
        }

        updatePinHint();
        updateTitle();
        // The back button is hidden in lock-check mode, and onBackPressed calls finishAffinity in
        // that mode.
        if(mode == PinMode.LOCK_CHECK)
            backButton.setVisibility(View.GONE);

        // This Handler is bound to the main thread's looper and runs every delayed task in this
        // class.
        handler = new Handler();
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Each resume clears the field and forces the biometric flag off if the device cannot
     * authenticate. In lock-check mode with the flag on, PinCodeLockRunnable is posted after 200
     * ms on a separate Handler. Otherwise the keyboard opens after 300 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearPinInput();

        updateTitle();

        if(!BiometricHelper.getInstance().canAuthenticate(getApplicationContext())){
            setBiometricEnabled(false);
        }

        updateBiometricButton();

        if(isBiometricEnabled() && mode == PinMode.LOCK_CHECK){
            boolean hasBiometricData = BiometricHelper.getInstance().canAuthenticate(getApplicationContext());
            if(hasBiometricData && isBiometricEnabled()){
                new Handler().postDelayed(new PinCodeLockRunnable(this), 200);
            }else if(!hasBiometricData){
                setBiometricEnabled(false);
                updateBiometricButton();
                showNoBiometricDialog();

            }
        } else {
            handler.postDelayed(focusRunnable, 300);
        }
    }

    /**
     * OK opens the security settings. Cancel returns to PIN entry in the same way as a biometric
     * error.
     */
    public final void showNoBiometricDialog()
    {
        android.content.DialogInterface.OnClickListener okListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSecuritySettings();
            }
        };

        android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetStage(PinCodeLock.this);
                clearPinInput();
                handler.postDelayed(focusRunnable, 100);
            }
        };

        DialogHelper.getInstance().showTwoAuthDialog(this,
                getString(R.string.no_bimetric_data_title),
                getString(R.string.no_bimetric_data_detail),
                getString(R.string.popup_ok),
                getString(R.string.popup_cancel),
                okListener, cancelListener);
    }

    /**
     * NEW_TASK with CLEAR_TOP starts the settings screen in its own task, and NO_ANIMATION
     * suppresses the transition.
     */
    public final void openSecuritySettings(){
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The hide is posted to the Handler, so it runs after the current callback returns. It uses
     * pinEdit's window token.
     */
    public final void hideKeyboard() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(pinEdit.getWindowToken(), 0);
            }
        });
    }

    /**
     * Both the clear and the hint refresh run 500 ms later, so the hint shows whatever stage is
     * current by then.
     */
    public final void clearPinInput() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pinEdit.setText("");
                updatePinHint();
            }
        }, 500);
    }

    /**
     * THIRD has no next stage, so a call at THIRD leaves the stage unchanged.
     */
    public final void advanceStage() {
        if (stage == PinStage.FIRST)
        {
            stage = PinStage.SECOND;
        }
        else if(stage == PinStage.SECOND)
        {
            stage = PinStage.THIRD;
        }
    }

    /**
     * Replaces the exit transition with a slide to the right. The keyboard hide is posted and runs
     * afterwards.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mode == PinMode.LOCK_CHECK)
            this.finishAffinity();
    }

    /**
     * The keyboard is hidden at pause, stop and destroy. Each hide is posted, so it runs after the
     * callback returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStop() {
        hideKeyboard();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }
}

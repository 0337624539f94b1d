/*
 * Drives a screen where the user registers, changes, removes or confirms a two-factor pattern.
 * onCreate picks the mode from whether CardStore holds a pattern and from the STATUS_TYPE extra.
 * Each finished drawing reaches onComplete, which by mode and step keeps a first entry in pattern,
 * hands a repeat entry to verifyPattern, or checks it against the stored pattern. advanceStep
 * moves step forward and updateInputHint redraws the prompt to match; a failed repeat resets both
 * through m_retryListener. Pattern, PIN and biometric flag live in CardStore, and in LOCK_CHECK
 * either a matching pattern or a successful biometric prompt closes with result code 200.
 */
package com.brimerix.sybeTia.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;

import app.common.BiometricHelper;
import app.dialog.DialogHelper;
import app.card.CardStore;
import app.listeners.PatternLockConfirmListener;
import app.listeners.PatternLockNoopListener;
import app.listeners.PatternLockRefreshTask;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import com.andrognito.patternlockview.PatternLockView;
import com.brimerix.sybeTia.R;

import java.util.List;

public class PatternLock extends AcScene {

    /**
     * Chooses the wording of verifyPattern's failure dialog: MODIFY gets
     * INCORRECT_MODIFIED_PATTERN and every other mode INCORRECT_RE_INPUT.
     */
    public enum PatternErrorType {
        INCORRECT_RE_INPUT,
        INCORRECT_MODIFIED_PATTERN
    }

    /**
     * Selects title and message in showErrorDialog; INCORRECT_PATTERN has its own wrong-input
     * title, while the three FAIL_ cases share the problem title.
     */
    public enum FailureType {
        FAIL_REGISTER,
        INCORRECT_PATTERN,
        FAIL_MODIFY,
        FAIL_DELETE
    }

    /**
     * REGISTER uses FIRST then SECOND; MODIFY uses all three (current, new, repeat of new).
     * advanceStep never moves past THIRD.
     */
    public enum Step { // STEP
        FIRST,
        SECOND,
        THIRD
    }

    /**
     * Set in onCreate; REGISTER is the fallback both when no pattern is stored and when
     * STATUS_TYPE matches none of the known values.
     */
    public enum Mode { // MODE
        REGISTER,
        MODIFY,
        DELETE,
        LOCK_CHECK
    }

    public Step step;
    public Mode mode;
    /**
     * Holds the first entry of a new pattern until the repeat is compared in verifyPattern; the
     * pattern already saved is always read from CardStore instead.
     */
    public String pattern = "";

    public TextView inputDetailText;
    public ImageButton backButton;
    public PatternLockView patternLockView;
    public LinearLayout nextBiometricLayout;
    public View nextBiometricView;
    public TextView nextBiometricText;

    /**
     * Created during field initialisation, so it posts to the looper of the thread that built the
     * activity; onComplete uses it to run refresh tasks after the listener callback returns.
     */
    public Handler handler = new Handler();

    public DialogInterface.OnClickListener m_retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            pattern = "";
            // MODIFY returns to SECOND rather than FIRST because the current pattern was already
            // confirmed; only the new pattern is drawn again.
            step = (mode == Mode.MODIFY) ? Step.SECOND : Step.FIRST;
            updateInputHint();
        }
    };

    public DialogInterface.OnClickListener m_noopListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // no-op
        }
    };

    /**
     * Closes without calling setResult, so a caller waiting for 200 does not receive it.
     */
    public View.OnClickListener m_BackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    public PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
        }

        /**
         * A new pattern is kept in pattern at its first entry (REGISTER FIRST, MODIFY SECOND) and
         * the entry after it goes to verifyPattern. The other entries must match the stored
         * pattern: MODIFY then asks for the new one, DELETE confirms the removal and LOCK_CHECK
         * closes with 200.
         */
        @Override
        public void onComplete(List<PatternLockView.Dot> dots) {
            // Dot ids are joined with no separator, e.g. a path through dots 0, 4 and 8 gives
            // "048", and this string is what is stored and compared.
            StringBuilder entered = new StringBuilder();
            for (PatternLockView.Dot dot : dots) {
                entered.append(dot.getId());
            }
            String value = entered.toString();
            // These two states are where a new pattern is first drawn; later states either confirm
            // it or check the saved one.
            if ((mode == Mode.REGISTER && step == Step.FIRST) || (mode == Mode.MODIFY && step == Step.SECOND)) {
                pattern = value;
                advanceStep();
                // The refresh task is posted rather than run inline, so it executes after the view
                // has finished handling this completion.
                handler.post(new PatternLockRefreshTask(PatternLock.this));
            } else if (mode == Mode.REGISTER || (mode == Mode.MODIFY && step == Step.THIRD)) {
                // REGISTER only reaches here at SECOND, since FIRST was caught above; MODIFY
                // reaches it only at THIRD.
                verifyPattern(value);
            } else if (!value.equals(getSavedPattern())) {
                // 2 is the pattern library's WRONG view mode, which draws the entered path in its
                // error style.
                setPatternViewMode(2);
                showErrorDialog(FailureType.INCORRECT_PATTERN, new PatternLockNoopListener(PatternLock.this));
            } else if (mode == Mode.MODIFY) {
                // The current pattern matched at FIRST, so step becomes SECOND and the next
                // drawing is taken as the new pattern.
                advanceStep();
                handler.post(new PatternLockRefreshTask(PatternLock.this));
            } else if (mode == Mode.DELETE) {
                // The stored pattern is not removed here; that happens only after the user
                // confirms this dialog through PatternLockConfirmListener.
                DialogHelper.getInstance().showTitledMessage(PatternLock.this, getString(R.string.pattern_delete),
                        getString(R.string.disable_two_factor_auth_detail), new PatternLockConfirmListener(PatternLock.this));
            } else {
                // Only LOCK_CHECK remains at this point, and a matching pattern ends the check
                // with code 200.
                finishWithOk();
            }
        }

        @Override
        public void onCleared() {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scene_pattern);
        step = Step.FIRST;
        mode = Mode.REGISTER;
        final String savedPattern = CardStore.getInstance().getUsage2faPattern();
        String status_type = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The empty default keeps the equals checks below from meeting null when the extra is
            // absent.
            status_type = bundle.getString("STATUS_TYPE", "");
        }
        // The empty-pattern check comes first, so with nothing stored the screen always registers
        // whatever STATUS_TYPE asks for.
        if (savedPattern.equals("")) {
            // 패턴 정보가 없을 때 등록
            mode = Mode.REGISTER;
        } else if (status_type.equals("DELETE")) {
            // 기존 패턴 삭제
            mode = Mode.DELETE;
        } else if (status_type.equals("STATUS_LOCK_CHECK")) {
            // 화면 잠금 패턴 인증
            mode = Mode.LOCK_CHECK;
        } else if (status_type.equals("MODIFY")) {
            // 기존 패턴 수정
            mode = Mode.MODIFY;
        }

        // 위젯 체크
        backButton = findViewById(R.id.btn_back);
        patternLockView = findViewById(R.id.pattern_view);
        inputDetailText = findViewById(R.id.txt_pattern_input_detail);
        nextBiometricLayout = findViewById(R.id.ll_next_biometric);
        nextBiometricView = findViewById(R.id.view_next_biometric);
        nextBiometricText =  findViewById(R.id.text_next_biometric);

        // 이벤트 리스너 추가
        backButton.setOnClickListener(m_BackClickListener);

        patternLockView.addPatternLockListener(patternListener);

        nextBiometricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the persisted flag in CardStore, then redraws so the indicator matches the
                // new value.
                if(isBiometricEnabled())
                    setBiometricEnabled(false);
                else
                    setBiometricEnabled(true);
                updateBiometricToggle();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // 안내 문구 변경
        updateInputHint();
        TextView title = (TextView)findViewById(R.id.title_pattern_txt);
        switch (mode) {
            case REGISTER:
                title.setText(R.string.pattern_registration);
                break;
            case MODIFY:
                title.setText(R.string.pattern_modification);
                break;
            case DELETE:
                title.setText(R.string.pattern_delete);
                break;
            case LOCK_CHECK:
                title.setText(getString(R.string.title_two_factor_auth));
                break;
            default:
                break;
        }

        // Clearing the stored flag when the device cannot authenticate keeps both the toggle and
        // the automatic prompt from offering biometrics that cannot run.
        if(!isBiometricAvailable())
            setBiometricEnabled(false);

        updateBiometricToggle();
        if(isBiometricEnabled() && mode == Mode.LOCK_CHECK) {
            boolean bioAvailable = isBiometricAvailable();
            if(bioAvailable && isBiometricEnabled()) {
                Handler delayHandler = new Handler();
                // The prompt starts 200 ms later, and run rechecks the flag so a toggle switched
                // off during that delay still cancels it.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isBiometricEnabled()) {
                            //패턴 - 생채 사용
                            authenticateBiometric();
                        }
                    }
                }, 200L);
            } else if(bioAvailable) {
                // not enrolled
                setBiometricEnabled(false);
                updateBiometricToggle();
                DialogHelper.getInstance().showTwoAuthDialog(this, getString(R.string.no_bimetric_data_title), getString(R.string.no_bimetric_data_detail)
                        , getString(R.string.popup_ok),getString(R.string.popup_cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openSecuritySettings();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 앱 종료
                                finishAffinity();
                            }
                        });
            }
        }
    }

    public final void updateInputHint() {
        LinearLayout ll_next_biometric = (LinearLayout)findViewById(R.id.ll_next_biometric);
        // Hidden first so that only LOCK_CHECK, with biometrics available, can show the toggle
        // row.
        ll_next_biometric.setVisibility(View.GONE);
        switch (mode) {
            case REGISTER: {
                String str = getString(R.string.pattern_input); // 패턴을 입력하세요
                // REGISTER never reaches THIRD, so no case is needed for it and the default text
                // would remain.
                switch (step) {
                    case FIRST:
                        str = getString(R.string.pattern_input);
                        break;
                    case SECOND:
                        str = getString(R.string.pattern_retry);
                        break;
                }
                inputDetailText.setText(str);
                break;
                }
            case MODIFY: {
                // case MODIFY: 수정 시 현재 입력, 수정 입력, 재입력
                String str = getString(R.string.pattern_input_current);
                switch (step) {
                    case FIRST:
                        str = getString(R.string.pattern_input_current);
                        break;
                    case SECOND:
                        str = getString(R.string.pattern_modified_input);
                        break;
                    case THIRD:
                        str = getString(R.string.pattern_retry_modified_input);
                        break;
                }
                inputDetailText.setText(str);
                break;
            }
            case DELETE: {
                inputDetailText.setText(getString(R.string.pattern_input_current));
                break;
            }
            case LOCK_CHECK: {
                inputDetailText.setText(getString(R.string.pattern_input_current));
                // In LOCK_CHECK the screen offers no back button, so the user must pass the check
                // or leave through the system back key.
                backButton.setVisibility(View.GONE);
                if(isBiometricAvailable()) {
                    ll_next_biometric.setVisibility(View.VISIBLE);
                } else
                    ll_next_biometric.setVisibility(View.GONE);
                break;
            }
        }
    }

    public final void setBiometricEnabled(boolean enabled) {
        // Stored in CardStore rather than in a field, so the choice persists beyond this activity
        // and is shared by every screen reading it.
        CardStore.getInstance().setUsage2faBiometric(enabled);
    }

    public final void updateBiometricToggle() {
        if (isBiometricEnabled()) {
            nextBiometricView.setBackground(getDrawable(R.drawable.small_radiobutton_on));
            nextBiometricText.setText(getString(R.string.now_use_biometric));
            nextBiometricText.setTextAppearance(R.style.txt_now_use_biometric);
        } else {
            nextBiometricView.setBackground(getDrawable(R.drawable.small_radiobutton_off));
            nextBiometricText.setText(getString(R.string.next_biometric_use));
            nextBiometricText.setTextAppearance(R.style.txt_next_use_biometric);
        }
    }

    public final boolean isBiometricEnabled() {
        return CardStore.getInstance().isUsage2faBiometric();
    }

    /**
     * The parameter shadows the mode field; the value goes to the pattern view only, with 0 and 2
     * used by this class.
     */
    public final void setPatternViewMode(int mode) {
        patternLockView.setViewMode(mode);
    }

    public final void savePattern(String value) {
        // The PIN is cleared before the pattern is written, so storing a pattern drops any PIN;
        // deletePattern relies on this by passing an empty value.
        CardStore.getInstance().clearUsage2faPin(); // 비밀번호 삭제
        CardStore.getInstance().setUsage2faPattern(value);
    }

    /**
     * Storing an empty pattern makes the next onCreate open in REGISTER. clearUsage2faBiometric runs after
     * it.
     */
    public static void deletePattern(PatternLock lock) {
        lock.savePattern("");
        CardStore.getInstance().clearUsage2faBiometric();
    }

    public final void finishWithOk() {
        // Callers must test for 200 explicitly, since it is not Activity.RESULT_OK.
        setResult(200);
        finish();
    }

    public final String getSavedPattern() {
        return CardStore.getInstance().getUsage2faPattern();
    }

    /**
     * Moves FIRST to SECOND and SECOND to THIRD; at THIRD the step stays unchanged.
     */
    public final void advanceStep() {
        if (step == Step.FIRST) {
            step = Step.SECOND;
        } else if (step == Step.SECOND) {
            step = Step.THIRD;
        }
    }

    public final boolean isBiometricAvailable() {
        // Uses the application context, so the answer depends only on the device's biometric state
        // and not on this activity.
        return BiometricHelper.getInstance().canAuthenticate(getApplicationContext());
    }

    public final void authenticateBiometric() {
        // On error the callback only forwards to the base class, leaving the user on the pattern
        // screen to draw instead; success ends with code 200.
        BiometricHelper.getInstance().authenticate(PatternLock.this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                finishWithOk();
            }
        });
        BiometricHelper biometricHelper = BiometricHelper.getInstance();
        // The prompt is started through the helper's prompt and promptInfo fields, and this call
        // comes after the callback has been passed to the helper.
        biometricHelper.prompt.authenticate(biometricHelper.promptInfo);
    }

    public final void verifyPattern(String stringPattern) {
        // Compares the repeat with the first entry kept in pattern, not with the pattern already
        // in CardStore.
        if (pattern.equals(stringPattern)) {
            // 성공
            patternLockView.setViewMode(0);
            // Same steps as savePattern: the PIN goes first, then the confirmed pattern overwrites
            // whatever was stored.
            CardStore.getInstance().clearUsage2faPin(); // 비밀번호 삭제
            CardStore.getInstance().setUsage2faPattern(stringPattern);
            if (mode == Mode.REGISTER)  {
                DialogHelper.getInstance().showTitledMessage(PatternLock.this, getString(R.string.pattern_active_on)
                        ,getString(R.string.pin_pattern_active_on_detial), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After registering, the screen closes with no result code, unlike
                                // MODIFY, which returns 200.
                                finish();
                            }
                        });
            } else if (mode == Mode.MODIFY) {
                DialogHelper.getInstance().showTitledMessage(PatternLock.this, getString(R.string.complete_popup_pattern_title)
                        ,getString(R.string.complete_popup_pattern_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A completed change finishes with code 200 once the user
                                // dismisses the dialog.
                                finishWithOk();
                            }
                        });
            } else { // DELETE, LOCK_CHECK
                 finish();
            }
        } else {
            // 실패
            patternLockView.setViewMode(2);
            // 실패 팝업
            PatternErrorType failType = PatternErrorType.INCORRECT_RE_INPUT;
            // The message differs by mode, but both failure types share the same wrong-input
            // title.
            if (mode == PatternLock.Mode.MODIFY) {
                failType = PatternErrorType.INCORRECT_MODIFIED_PATTERN;
            }
            String title = "", message = "";
            switch (failType) {
                case INCORRECT_RE_INPUT:
                    title = getString(R.string.popup_title_pattern_wrong_input);
                    message = getString(R.string.popup_incorrect_pattern_long);
                    break;
                case INCORRECT_MODIFIED_PATTERN:
                    title = getString(R.string.popup_title_pattern_wrong_input);
                    message = getString(R.string.popup_incorrect_modified_pattern);
                    break;
            }
            // Dismissing this dialog runs m_retryListener, which clears pattern and returns step
            // to the start of new-pattern entry.
            DialogHelper.getInstance().showTitledMessage(PatternLock.this, title, message, m_retryListener);
        }
    }

    /**
     * Shows one dialog whose title and message are picked from type, with ok run when the user
     * dismisses it.
     */
    public final void showErrorDialog(FailureType type, DialogInterface.OnClickListener ok) {
        String title = "", message = "";
        switch (type) {
            case FAIL_REGISTER:
                title = getString(R.string.popup_title_occur_problem);
                message = getString(R.string.popup_failure_pattern_register);
                break;
            case FAIL_MODIFY:
                title = getString(R.string.popup_title_occur_problem);
                message = getString(R.string.popup_failure_modified_pattern);
                break;
            case FAIL_DELETE:
                title = getString(R.string.popup_title_occur_problem);
                message = getString(R.string.popup_failure_delete_pattern);
                break;
            case INCORRECT_PATTERN:
                title = getString(R.string.popup_title_pattern_wrong_input);
                message = getString(R.string.popup_incorrect_pattern_short);
                break;
        }
        DialogHelper.getInstance().showTitledMessage(PatternLock.this, title, message, ok);
    }

    public final void openSecuritySettings() {
        // Opens the system security settings as a new task with top-clearing and no transition
        // animation.
        Intent i = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already finished this screen; in LOCK_CHECK finishAffinity also closes the
        // activities beneath it in the task, so backing out cannot skip the lock check.
        if(mode == Mode.LOCK_CHECK) {
            finishAffinity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

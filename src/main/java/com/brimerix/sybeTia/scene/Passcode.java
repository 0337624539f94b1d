/*
 * Collects a six-digit passcode in six single-character boxes and shows the result of its
 * verification. onCreate reads the type, e-mail, result code and retry count from the launching
 * intent, attaches focus and text listeners to every box and key listeners to boxes two to six,
 * and replays a result carried by the intent through handleRequestResult. Result handling drives
 * showFailure and setButtonState together to change the note, error text and button, while
 * handleResult does the same after a one-second delay and hides the loader first. fetchPin joins
 * the boxes in order and clearEditTexts empties them.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.listeners.PasscodeBackKeyListener;
import app.listeners.PasscodeBackListener;
import app.listeners.PasscodeBackspaceListener;
import app.listeners.PasscodeBackspaceListenerThree;
import app.listeners.PasscodeBackspaceListenerTwo;
import app.listeners.PasscodeClickListener;
import app.listeners.PasscodeConfirmFocusListener;
import app.listeners.PasscodeDeleteKeyListener;
import app.listeners.PasscodeFirstDigitFocus;
import app.listeners.PasscodeFocusListener;
import app.listeners.PasscodeFourthDigitFocus;
import app.listeners.PasscodeSecondDigitFocus;
import app.listeners.PasscodeSubmitClick;
import app.listeners.PasscodeThirdDigitFocus;
import app.listeners.PinFifthTextWatcher;
import app.listeners.PinFirstTextWatcher;
import app.listeners.PinFourthTextWatcher;
import app.listeners.PinSecondTextWatcher;
import app.listeners.PinSixthTextWatcher;
import app.listeners.PinThirdTextWatcher;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;

import app.util.LogUtil;

public class Passcode extends AcScene {

    public String logTag = Passcode.class.getSimpleName();

    public EditText editText1;
    public EditText editText2;
    public EditText editText3;
    public EditText editText4;
    public EditText editText5;
    public EditText editText6;

    public TextView loaderBlind;
    public ImageView loaderImage;
    public TextView middleBlind;
    public TextView middleNote;
    public TextView errorText;
    public InputMethodManager imm;
    public Context context;
    public Button okBtn;
    public FrameLayout appBar;
    public ImageButton backBtn;

    /**
     * Set from the RepeatCount extra and used only to build the retry note in showFailure mode 1.
     */
    public int repeatCount = 0;
    public int passcodeType = 0;
    public String email = "";
    /**
     * Set to false by showFailure mode 2 when the boxes are locked; nothing in this class sets it
     * back to true.
     */
    public boolean inputEnabled = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_sign_passcode);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; only type 1003 makes the app bar with its back
        // button visible.
        passcodeType = intent.getIntExtra("Type", 0);
        email = intent.getStringExtra("Email");

        // Both are read as strings; RepeatCount is parsed as an int only in handleRequestResult.
        String code = intent.getStringExtra("Code");
        String message = intent.getStringExtra("RepeatCount");

        context = this;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        appBar = findViewById(R.id.fl_app_bar);
        backBtn = findViewById(R.id.btn_back);

        if(passcodeType == 1003) {
            appBar.setVisibility(View.VISIBLE);
        }

        editText1 = (EditText) findViewById(R.id.sign_pin_middle_input_first);
        editText2 = (EditText) findViewById(R.id.sign_pin_middle_input_second);
        editText3 = (EditText) findViewById(R.id.sign_pin_middle_input_third);
        editText4 = (EditText) findViewById(R.id.sign_pin_middle_input_forth);
        editText5 = (EditText) findViewById(R.id.sign_pin_middle_input_fifth);
        editText6 = (EditText) findViewById(R.id.sign_pin_middle_input_sixth);

        LinearLayout middleInputLayout = (LinearLayout) findViewById(R.id.sign_pin_middle_input);

        okBtn = (Button) findViewById(R.id.sign_pin_bottom_button);
        loaderBlind = (TextView) findViewById(R.id.sign_pin_loader_blind);
        loaderImage = (ImageView) findViewById(R.id.sign_pin_loader_image);
        middleBlind = (TextView) findViewById(R.id.sign_pin_middle_blind);
        middleNote = (TextView) findViewById(R.id.sign_pin_middle_note);
        errorText = (TextView) findViewById(R.id.sign_pin_middle_error);

        // 최초 포커스 선언
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Each box gets its own listener classes, all constructed with this scene as their only
        // argument.
        editText1.setOnFocusChangeListener(new PasscodeFocusListener(this));

        editText2.setOnFocusChangeListener(new PasscodeConfirmFocusListener(this));

        editText3.setOnFocusChangeListener(new PasscodeFirstDigitFocus(this));

        editText4.setOnFocusChangeListener(new PasscodeSecondDigitFocus(this));

        editText5.setOnFocusChangeListener(new PasscodeThirdDigitFocus(this));

        editText6.setOnFocusChangeListener(new PasscodeFourthDigitFocus(this));

        editText1.addTextChangedListener(new PinFirstTextWatcher(this));

        editText2.addTextChangedListener(new PinSecondTextWatcher(this));

        editText3.addTextChangedListener(new PinThirdTextWatcher(this));

        editText4.addTextChangedListener(new PinFourthTextWatcher(this));

        editText5.addTextChangedListener(new PinFifthTextWatcher(this));

        editText6.addTextChangedListener(new PinSixthTextWatcher(this));

        // The first box has no key listener; boxes two to six each get one.
        editText2.setOnKeyListener(new PasscodeDeleteKeyListener(this));

        editText3.setOnKeyListener(new PasscodeBackKeyListener(this));

        editText4.setOnKeyListener(new PasscodeBackspaceListener(this));

        editText5.setOnKeyListener(new PasscodeBackspaceListenerTwo(this));

        editText6.setOnKeyListener(new PasscodeBackspaceListenerThree(this));

        middleBlind.setOnClickListener(new PasscodeClickListener(this));

        okBtn.setOnClickListener(new PasscodeSubmitClick(this));

        backBtn.setOnClickListener(new PasscodeBackListener(this));

        // Either extra alone is enough, so a scene launched with a result shows it at once without
        // user input.
        if (code != null || message != null) {
            handleRequestResult(code, message);
        }
    }

    /**
     * Static helpers that take the scene only for its resources and theme; they swap a box between
     * the normal and the focused background.
     */
    public static void resetBox(Passcode passcode, EditText editText) {

        editText.setBackground(passcode.getResources().getDrawable(R.drawable.ic_passcode_box, passcode.getTheme()));
    }

    public static void highlightBox(Passcode passcode, EditText editText) {
        editText.setBackground(passcode.getResources().getDrawable(R.drawable.ic_passcode_box_focus, passcode.getTheme()));
    }

    /**
     * Flag 0 asks for the keyboard with no extra options; the request has no effect unless the
     * view can take text input.
     */
    public final void showKeyboard(View targetView) {
        imm.showSoftInput(targetView, 0);
    }



    /**
     * Boxes are joined first to sixth and empty boxes add nothing, so with only three digits
     * filled the result is three characters long.
     */
    public final String fetchPin() {
        return editText1.getText().toString() + editText2.getText().toString() +
                editText3.getText().toString() + editText4.getText().toString() +
                editText5.getText().toString() + editText6.getText().toString();
    }

    public final void loadSiteList() {
        // Asks for up to 1000 sites in ascending order; the listener ignores status and result, so
        // SiteList opens whether or not the request succeeds.
        SupremaAc.getInstance().getRestApi().getSiteList(0, 1000, "asc", new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int status, String result) {
                openSiteList();
            }
        });
    }

    public final void openSiteList() {
        Intent intent = new Intent(this, SiteList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // CLEAR_TOP removes activities above an existing SiteList in its task before it is shown;
        // the FROM extra carries the value SIGNIN.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FROM", "SIGNIN");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Mode 0 changes nothing, 1 shows the retry note, 2 locks the boxes and 3 shows a plain
     * failure with an empty note; any other value returns at once.
     */
    public final void showFailure(int mode) {
        switch (mode) {
            case 0:
                break;
            case 1:
                errorText.setText(getResources().getString(R.string.otp_explain_fail));
                errorText.setVisibility(View.VISIBLE);
                String sub = "%d";
                String mainString = "";
                // With repeatCount 3 the plural unit string has "%d" replaced by "3", and that
                // text replaces "%s" in otp_explain_count; 1 or less uses the singular unit.
                if (repeatCount > 1) {
                    mainString = getString(R.string.otp_explain_unit);
                } else {
                    mainString = getString(R.string.otp_explain_unit_single);
                }

                mainString = mainString.replace(sub, String.valueOf(repeatCount));
                String rowNote = getString(R.string.otp_explain_count);
                String fullNote = rowNote.replace("%s",mainString);
                middleNote.setText(fullNote);
                break;
            case 2:
                // Input type 0 is TYPE_NULL, so the boxes take no typed text and show the error
                // hint once cleared.
                inputEnabled = false;
                editText1.setHint(R.string.signin_passcode_error_text);
                editText1.setInputType(0x00000000);
                editText2.setHint(R.string.signin_passcode_error_text);
                editText2.setInputType(0x00000000);
                editText3.setHint(R.string.signin_passcode_error_text);
                editText3.setInputType(0x00000000);
                editText4.setHint(R.string.signin_passcode_error_text);
                editText4.setInputType(0x00000000);
                editText5.setHint(R.string.signin_passcode_error_text);
                editText5.setInputType(0x00000000);
                editText6.setHint(R.string.signin_passcode_error_text);
                editText6.setInputType(0x00000000);
                clearEditTexts();
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getResources().getString(R.string.otp_exceed_count));
                middleNote.setText(getResources().getString(R.string.otp_exceed_fail_text));
                break;
            case 3:
                errorText.setText(getResources().getString(R.string.otp_explain_fail));
                errorText.setVisibility(View.VISIBLE);
                middleNote.setText("");
                break;
            default:
                // The early return skips the colour change below for unknown modes.
                return;
        }

        // Modes 1 to 3 turn the note the failure colour; it is not reset anywhere in this class.
        if (mode != 0) {
            middleNote.setTextColor(getResources().getColor(R.color.colorPassCodeFailNote, getTheme()));
        }
    }

    public final void clearEditTexts() {
        // Clears from the sixth box back to the first, then takes focus off the first box.
        editText6.getText().clear();
        editText5.getText().clear();
        editText4.getText().clear();
        editText3.getText().clear();
        editText2.getText().clear();
        editText1.getText().clear();
        editText1.clearFocus();
    }

    /**
     * "200" closes the scene; "u1002" with the phone mismatch message closes it and broadcasts the
     * error; other "u1002", "u1008" and "u1020" lock input; any other code is ignored.
     */
    public void handleRequestResult(String code, String message) {
        try {
            if (code != null) {
                if (code.equals("200")) {
                    onBackPressed();
                } else if (code.equals("u1002")) {
                    String groupId = message;
                    // A null message throws here and ends in the catch block, which only logs.
                    if (groupId.equals("CardHolder phone number not matched.")) {
                        Intent intent = new Intent("com.brimerix.sybeTia.SEND_BROAD_CAST");
                        intent.putExtra("error", "notMatched");
                        // The scene is closed first, and the broadcast with error "notMatched" is
                        // still sent because the method continues after onBackPressed.
                        onBackPressed();
                        sendBroadcast(intent);
                    } else {
                        showFailure(2);
                        setButtonState(2);
                    }
                } else if (code.equals("u1008")) {
                    showFailure(2);
                    setButtonState(2);
                } else if (code.equals("u1020")) {
                    showFailure(2);
                    setButtonState(2);
                }
            } else {
                // Without a code the message is the retry count; a non-numeric value throws
                // NumberFormatException, which is logged and leaves repeatCount and the screen
                // unchanged.
                if (message != null) {
                    repeatCount = Integer.parseInt(message);
                    showFailure(1);
                }
            }
        } catch (Exception e) {
            LogUtil.b(e, LogUtil.a("passcodeRequestResult: "), logTag);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on the UI thread
     * or another Looper thread; the UI updates run 1000 ms later.
     */
    public final void handleResult(final boolean success) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoader(Passcode.this);
                clearEditTexts();

                if (!success) {
                    showFailure(3);
                    setButtonState(0);
                } else {
                    onBackPressed();
                }
            }
        }, 1000);
    }

    /**
     * 0 is the idle look, 1 the ready-to-send look, and 2 the exceeded look with its own label;
     * other values change nothing.
     */
    public final void setButtonState(int state) {
        switch (state){
            case 0:
                okBtn.setText(getResources().getText(R.string.otp_button_text));
                okBtn.setTextColor(getResources().getColor(R.color.colorPassCodeDefaultText, getTheme()));
                okBtn.setBackgroundColor(getResources().getColor(R.color.colorPassCodeDefaultButtonBackground, getTheme()));
                break;
            case 1:
                okBtn.setText(getResources().getText(R.string.otp_button_text));
                okBtn.setTextColor(getResources().getColor(R.color.colorPassCodeWhiteButtonText, getTheme()));
                okBtn.setBackgroundColor(getResources().getColor(R.color.colorPassCodeSendButtonBackground, getTheme()));
                break;
            case 2:
                okBtn.setText(getResources().getText(R.string.otp_exceed_button_text));
                okBtn.setTextColor(getResources().getColor(R.color.colorPassCodeWhiteButtonText, getTheme()));
                okBtn.setBackgroundColor(getResources().getColor(R.color.colorPassCodeFailButtonBackground, getTheme()));
                break;
            default:
                break;
        }
    }

    /**
     * True only when LogUtil.a returns false for all six boxes; evaluation stops at the first box
     * for which it returns true.
     */
    public static boolean allDigitsEntered(Passcode passcode) {
        return !LogUtil.a(passcode.editText1) && !LogUtil.a(passcode.editText2) && !LogUtil.a(passcode.editText3)
                && !LogUtil.a(passcode.editText4) && !LogUtil.a(passcode.editText5) && !LogUtil.a(passcode.editText6);
    }

    /**
     * Same steps as the tail of onBackPressed, without closing the scene.
     */
    public static void hideLoader(Passcode passcode) {
        passcode.loaderImage.clearAnimation();
        passcode.middleBlind.setVisibility(View.INVISIBLE);
        passcode.loaderBlind.setVisibility(View.INVISIBLE);
        passcode.loaderImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The loader views are hidden after super runs, so the scene closes with the loader
        // cleared whether it is left by the back key or by handleRequestResult or handleResult.
        super.onBackPressed();
        loaderImage.clearAnimation();
        middleBlind.setVisibility(View.INVISIBLE);
        loaderBlind.setVisibility(View.INVISIBLE);
        loaderImage.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown again only when focus is in an EditText, which after
        // clearEditTexts may not be the case.
        View view = getCurrentFocus();

        if (view instanceof EditText) {
            showKeyboard(view);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void hideSoftInput(View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}

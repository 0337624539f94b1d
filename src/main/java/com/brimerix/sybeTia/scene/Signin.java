/*
 * Drives the administrator sign-in screen: it checks the typed email and password, sends them to
 * SupremaAc.loginAdmin, and routes to a passcode screen or to a site list depending on the status
 * returned. The remember box lives in emailRemembered. loadSavedEmail sets it from the stored
 * admin email, the check image toggles it, and a successful login stores either the email or an
 * empty string through setAdminEmail. loadingDialog is shown before each request and dismissed and
 * nulled in the callbacks. While it is showing, the sign-in button, the back button and system
 * back are ignored. Any edit to either field calls hideErrors, which clears what a failed attempt
 * displayed.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.device.list.NameScanList;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;
import app.dialog.LoadingDialog;

import java.util.Arrays;
import java.util.regex.Pattern;

public class Signin extends AcScene {
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public Context context;
    public Button signinButton;
    public ImageButton backButton;
    public ImageView checkImage;
    /**
     * True while the remember box is ticked; it is read only when a login succeeds, to decide what
     * setAdminEmail receives.
     */
    public boolean emailRemembered = false;
    public CheckBox showPasswordCheck;
    public EditText emailField;
    public EditText passwordField;
    public TextView errorMessage;
    public TextView offlineMessage;
    /**
     * The login and site list callbacks set this to null after dismissing it, so the sign-in click
     * builds a new one when needed.
     */
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        context = this;
        emailRemembered = false;

        setContentView(R.layout.scene_signin);

        signinButton = (Button) findViewById(R.id.btn_signin);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        checkImage = (ImageView) findViewById(R.id.fl_save_check_img);
        emailField = (EditText) findViewById(R.id.et_email);
        passwordField = (EditText) findViewById(R.id.et_pw);
        showPasswordCheck = (CheckBox) findViewById(R.id.ckb_pw_show);
        errorMessage = (TextView) findViewById(R.id.et_error_msg);
        offlineMessage = (TextView) findViewById(R.id.et_off_line_msg);
        loadingDialog = new LoadingDialog(context);

        // This may tick the box and fill the email field, but the field is emptied again at the
        // end of onCreate; onResume, which runs next, calls loadSavedEmail again and refills it.
        loadSavedEmail();

        // Both watchers clear the messages and red borders on any edit, so a failed attempt's
        // marks vanish as soon as the user types.
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                hideErrors();
            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                hideErrors();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is blocked while a request is in flight, matching onBackPressed.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }
                onBackPressed();
            }
        });

        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image and the flag change here; nothing is stored until a login
                // succeeds.
                if (emailRemembered == false) {
                    checkImage.setImageResource(R.drawable.ic_com_check_sel);
                    emailRemembered = true;
                }else {
                    checkImage.setImageResource(R.drawable.ic_com_check_nor);
                    emailRemembered = false;
                }
            }
        });

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a finished request the dialog is null and is rebuilt; if it is still
                // showing, a request is in flight and the tap is dropped so no second login
                // starts.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }else {
                    if (loadingDialog.isShowing()) {
                        return;
                    }
                }
                // This check uses the raw text, so a field holding only spaces gets past it; the
                // trimmed length test below catches that case.
                if (emailField == null || passwordField == null ||
                        emailField.getText().toString().equalsIgnoreCase("") ||
                        passwordField.getText().toString().equalsIgnoreCase(""))
                {
                    showInputError();
                    return;
                }

                // Credentials are kept as char arrays so they can be overwritten once the callback
                // has used them.
                char[] email = emailField.getText().toString().trim().toCharArray();
                char[] password = passwordField.getText().toString().trim().toCharArray();

                if (email.length <= 0 ||
                        android.util.Patterns.EMAIL_ADDRESS.matcher(new String(email)).matches() == false) {
                    showInputError();
                    return;
                }

                // When isWifiNetwork() returns false, only the offline message and the red borders appear. No
                // request is sent and the input error text stays hidden.
                if (SupremaAc.getInstance().isWifiNetwork() == false) {
                    offlineMessage.setVisibility(View.VISIBLE);
                    emailField.setBackground(context.getResources().getDrawable(R.drawable.main_input_error));
                    passwordField.setBackground(context.getResources().getDrawable(R.drawable.main_input_error));
                    return;
                }
                // The dialog opens only after every input check has passed, so a rejected input
                // never leaves it showing.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                SupremaAc.getInstance().loginAdmin(email, password, new RestApiRequest.RestApiStatusListener() {
                    @Override
                    public void onProcess(int status, String response) {
                        // The dialog is closed before routing, so on status 0 the site list
                        // callback in checkSiteList finds loadingDialog already null.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.hide();
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // A negative status shows the input error. Nothing is passed to setAdminEmail() and no
                        // screen is opened, so the user can retry.
                        if (status < 0) {
                            showInputError();
                            return;
                        }
                        // If remember is ticked, the email is passed to setAdminEmail(). Otherwise an empty
                        // string is passed.
                        String emailString = null;
                        if (emailRemembered == true) {
                            emailString = new String(email);
                        }else {
                            emailString = "";
                        }
                        SupremaAc.getInstance().setAdminEmail(emailString);

                        // Status is at least 0 here: a positive value opens the passcode screen
                        // with type 1003 and the email, and 0 goes on to load the sites.
                        if (status != 0) {
                            openPasscode(1003, new String(email));
                        }else {
                            checkSiteList();
                        }
                        // wipe the credentials from memory
                        Arrays.fill(email, ' ');
                        Arrays.fill(password, ' ');
                    }
                });
            }
        });

        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Ticked shows the password in plain text and labels the box with the hide
                    // string; unticked masks it again and shows the show string.
                    showPasswordCheck.setText(context.getResources().getString(R.string.login_btn_hide));
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // show
                } else {
                    showPasswordCheck.setText(context.getResources().getString(R.string.login_btn_show));
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance()); // hide
                }
            }
        });
        // Clearing the fields also fires both text watchers, which call hideErrors again.
        hideErrors();
        emailField.setText("");
        passwordField.setText("");
    }

    /**
     * Shows the error text and outlines both fields with the error drawable; hideErrors undoes
     * these changes and also hides the offline message.
     */
    public final void showInputError() {
        errorMessage.setVisibility(View.VISIBLE);
        emailField.setBackground(context.getResources().getDrawable(R.drawable.main_input_error));
        passwordField.setBackground(context.getResources().getDrawable(R.drawable.main_input_error));
    }

    public final void openPasscode(int type, String email) {
        // The flow type goes in the "Type" extra and the trimmed address in "Email"; the fade pair
        // replaces the default transition.
        Intent intent = new Intent(this, Passcode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Type", type);
        intent.putExtra("Email", email);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Requests up to 1000 sites from offset 0 in ascending order. The callback ignores status and
     * routes only on the size of getAuthWorker().devices.
     */
    public final void checkSiteList() {
        // getSiteList adds to the shared list, so the sites of an earlier sign-in are cleared first, as SiteList does.
        SupremaAc.getInstance().getAuthWorker().devices.clear();
        SupremaAc.getInstance().getRestApi().getSiteList(0, 1000, "asc",
                new RestApiRequest.RestApiStatusListener() {
                    @Override
                    public void onProcess(int status, String response) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.hide();
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // size stays 0 when the list is null or empty, which opens SiteListEmpty;
                        // with 3 sites it becomes 3 and SiteList opens.
                        NameScanList authWorker = SupremaAc.getInstance().getAuthWorker();
                        int size = 0;
                        if (authWorker.devices != null) {
                            if (authWorker.devices.size() > 0) {
                                size = authWorker.devices.size();
                            }
                        }
                        if (size > 0) {
                            openSiteList();
                        }else {
                            openSiteListEmpty();
                        }
                    }
                });
    }

    public final void openSiteListEmpty() {
        Intent intent = new Intent(this, SiteListEmpty.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void openSiteList() {
        Intent intent = new Intent(this, SiteList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The launch is tagged with FROM set to SIGNIN; SiteCreateComplete opens SiteList without
        // this extra.
        intent.putExtra("FROM", "SIGNIN");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        // SupremaAc.updateHardwareStates runs on every pause and every resume of this screen.
        SupremaAc.getInstance().updateHardwareStates();
    }

    @Override
    public void onResume() {
        super.onResume();
        SupremaAc.getInstance().updateHardwareStates();
        // Reloading here restores the remembered email each time the screen comes back, including
        // right after onCreate emptied the field.
        loadSavedEmail();
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the closing screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public final void loadSavedEmail() {
        String email = SupremaAc.getInstance().getAdminEmail();
        // A null address, or one that fails EMAIL_PATTERN such as the empty string stored when
        // remember was unticked, leaves the box and the field unchanged.
        if (email == null || (email != null && EMAIL_PATTERN.matcher(email).find() == false)) {
            return;
        }
        emailRemembered = true;
        checkImage.setImageResource(R.drawable.ic_com_check_sel);
        emailField.setText(email);
    }
    public final void hideErrors() {
        offlineMessage.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        emailField.setBackground(context.getResources().getDrawable(R.drawable.main_input));
        passwordField.setBackground(context.getResources().getDrawable(R.drawable.main_input));
    }

    @Override
    public void onBackPressed() {
        // System back is ignored while the loading dialog is showing, so the screen cannot be left
        // mid-request.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        super.onBackPressed();
    }
}

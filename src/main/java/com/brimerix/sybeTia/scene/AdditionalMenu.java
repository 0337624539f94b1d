/*
 * Menu scene of extra options: admin sign-in, policy and terms pages, app info, licenses, device
 * analysis, a store link and a bug report. onCreate binds each row to one listener, and for most
 * rows also its text and image children. Most listeners call a static onXClick helper, which calls
 * the scene's start method. The start method opens the matching scene with the same flags and
 * slide-in transition. The bug report row asks for confirmation through DialogHelper and
 * AdditionalMenuDialogClick, and showBugReportResult later shows the outcome as a message.
 */
package com.brimerix.sybeTia.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import app.dialog.DialogHelper;
import app.listeners.AdditionalMenuDialogClick;
import app.listeners.AdditionalMenuProgressHide;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.R;

public class AdditionalMenu extends AcScene {

    /**
     * Set to this in onCreate and passed to DialogHelper. It is null until onCreate has run.
     */
    public Context context;
    public FrameLayout adminLoginItem;
    public FrameLayout privacyPolicyItem;
    public FrameLayout locationPolicyItem;
    public FrameLayout settingInfoItem;
    public FrameLayout settingLicenseItem;
    public FrameLayout playStoreItem;
    public FrameLayout bugReportItem;
    public FrameLayout deviceAnalyzeItem;
    public FrameLayout termsOfUseItem;
    public ProgressBar progressBar;
    public Boolean pending;
    public final Integer timeoutMillis = 5000;
    /**
     * A Handler built with no argument uses the looper of the thread that constructs the activity.
     */
    public Handler handler = new Handler();
    /**
     * Posting this after onCreate hides the progress bar. Before onCreate binds progressBar, it
     * does nothing.
     */
    public ProgressRunnable progressRunnable = new ProgressRunnable();

    public AdditionalMenu() {
        Boolean.valueOf(false);
    }

    public class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (progressBar != null) {
                // The hide step is posted to the UI thread, so this runnable may run on any
                // thread.
                AdditionalMenu.this.runOnUiThread(new AdditionalMenuProgressHide(AdditionalMenu.this));
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        setContentView(R.layout.scene_additioncal_menu);

        // Puts SupremaAc into BLE mode 2 each time this menu is created, before any row can be
        // tapped.
        SupremaAc.getInstance().setBleMode(2);
       adminLoginItem = (FrameLayout) findViewById(R.id.fl_admin_login);
        privacyPolicyItem = (FrameLayout) findViewById(R.id.fl_privacy_policy);
        locationPolicyItem = (FrameLayout) findViewById(R.id.fl_location_policy);
        settingInfoItem = (FrameLayout) findViewById(R.id.fl_setting_info);
        settingLicenseItem = (FrameLayout) findViewById(R.id.fl_setting_license);
        deviceAnalyzeItem = (FrameLayout) findViewById(R.id.fl_device_analyze);
        termsOfUseItem = (FrameLayout) findViewById(R.id.fl_terms_of_use);
        playStoreItem = (FrameLayout) findViewById(R.id.fl_playstore_link);
        bugReportItem = (FrameLayout) findViewById(R.id.fl_bug_report);

        // Bound here so that ProgressRunnable can find it; until then the runnable skips the hide.
        progressBar = (ProgressBar) findViewById(R.id.pb_loading_progress_bar);

        // The same listener is set on the row and on its text and image children, so a tap on any
        // of the three opens the same page. The other rows below follow this pattern.
        adminLoginItem.setOnClickListener(this.adminLoginClickListener);
        adminLoginItem.findViewById(R.id.fl_admin_login_txt).setOnClickListener(this.adminLoginClickListener);
        adminLoginItem.findViewById(R.id.fl_admin_login_img).setOnClickListener(this.adminLoginClickListener);

        privacyPolicyItem.setOnClickListener(this.privacyPolicyClickListener);
        privacyPolicyItem.findViewById(R.id.fl_privacy_policy_txt).setOnClickListener(this.privacyPolicyClickListener);
        privacyPolicyItem.findViewById(R.id.fl_privacy_policy_img).setOnClickListener(this.privacyPolicyClickListener);

        locationPolicyItem.setOnClickListener(this.locationPolicyClickListener);
        locationPolicyItem.findViewById(R.id.fl_location_policy_txt).setOnClickListener(this.locationPolicyClickListener);
        locationPolicyItem.findViewById(R.id.fl_location_policy_img).setOnClickListener(this.locationPolicyClickListener);

        termsOfUseItem.setOnClickListener(this.termsOfUseClickListener);
        termsOfUseItem.findViewById(R.id.fl_terms_of_use_txt).setOnClickListener(this.termsOfUseClickListener);
        termsOfUseItem.findViewById(R.id.fl_terms_of_use_img).setOnClickListener(this.termsOfUseClickListener);

        settingInfoItem.setOnClickListener(this.settingInfoClickListener);
        settingInfoItem.findViewById(R.id.fl_setting_info_txt).setOnClickListener(this.settingInfoClickListener);
        settingInfoItem.findViewById(R.id.fl_setting_info_img).setOnClickListener(this.settingInfoClickListener);

        settingLicenseItem.setOnClickListener(this.settingLicenseClickListener);
        settingLicenseItem.findViewById(R.id.fl_setting_license_txt).setOnClickListener(this.settingLicenseClickListener);
        settingLicenseItem.findViewById(R.id.fl_setting_license_img).setOnClickListener(this.settingLicenseClickListener);

        bugReportItem.setOnClickListener(this.bugReportClickListener);
        bugReportItem.findViewById(R.id.fl_bug_report_text).setOnClickListener(this.bugReportClickListener);
        bugReportItem.findViewById(R.id.fl_bug_report_img).setOnClickListener(this.bugReportClickListener);

        deviceAnalyzeItem.setOnClickListener(this.deviceAnalyzeClickListener);
        deviceAnalyzeItem.findViewById(R.id.fl_device_analyze_text).setOnClickListener(this.deviceAnalyzeClickListener);
        // This image id differs in form from the other rows' ids but is used as it stands.
        deviceAnalyzeItem.findViewById(R.id.ffl_device_analyze_img).setOnClickListener(this.deviceAnalyzeClickListener);

        // Only the row itself gets a listener here; its children are not bound.
        playStoreItem.setOnClickListener(this.playStoreClickListener);

        // The on-screen back button calls onBackPressed, so it behaves the same as the system back
        // key.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public View.OnClickListener settingInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onSettingInfoClick(AdditionalMenu.this);
        }
    };
    public View.OnClickListener settingLicenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onSettingLicenseClick(AdditionalMenu.this);
        }
    };
    public View.OnClickListener adminLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onAdminLoginClick(AdditionalMenu.this);
        }
    };
    public View.OnClickListener privacyPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPrivacyPolicyClick(AdditionalMenu.this);
        }
    };
    public View.OnClickListener locationPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onLocationPolicyClick(AdditionalMenu.this);
        }
    };
    public View.OnClickListener termsOfUseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onTermsOfUseClick(AdditionalMenu.this);
        }
    };
    public View.OnClickListener playStoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the app's store listing with ACTION_VIEW. startActivity throws
            // ActivityNotFoundException if no installed app can handle the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brimerix.sybeTia"));
            startActivity(intent);
        }
    };
    public View.OnClickListener bugReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBugReportClick(AdditionalMenu.this);
        }
    };
    public View.OnClickListener deviceAnalyzeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onDeviceAnalyzeClick(AdditionalMenu.this);
        }
    };

    /**
     * Each static helper takes the scene and calls its start method, so any code holding a scene
     * can trigger the same navigation as a tap.
     */
    public static void onSettingInfoClick(AdditionalMenu scene) {
        scene.startSettingInfo();

    }

    public static void onSettingLicenseClick(AdditionalMenu scene) {
        scene.startLicenseWeb();
    }

    public static void onAdminLoginClick(AdditionalMenu scene) {
        scene.startSignin();
    }

    public static void onPrivacyPolicyClick(AdditionalMenu scene) {
        scene.startPrivacyPolicyWeb();
    }

    public static void onLocationPolicyClick(AdditionalMenu scene) {
        scene.startLocationPolicyWeb();
    }

    public static void onTermsOfUseClick(AdditionalMenu scene) {
        scene.startTermsOfUseWeb();
    }

    public static void onDeviceAnalyzeClick(AdditionalMenu scene) {
        scene.startDeviceAnalyze();
    }

    // result: 0 = nothing to send, 1 = sent, otherwise failed
    public final void showBugReportResult(int result) {
        // Posted to the UI thread, so it may be called from whatever thread finished the report.
        // The dialog's click listener does nothing beyond the dialog's own handling.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = "";
                if (result == 0) {
                    message = getResources().getString(R.string.popup_bug_report_send_empty);
                } else if (result == 1) {
                    // Scan results are cleared only after a successful send; an empty or failed
                    // send keeps them.
                    SupremaAc.getInstance().clearScanResults();

                    message = getResources().getString(R.string.popup_bug_report_send_success);
                } else {
                    message = getResources().getString(R.string.popup_bug_report_send_fail);
                }

                DialogHelper.getInstance().showMessage(AdditionalMenu.this.context, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            }
        });

    }

    /**
     * Only shows a confirmation dialog with a send label. What follows the user's choice is
     * handled by AdditionalMenuDialogClick, which receives the scene.
     */
    public static void onBugReportClick(AdditionalMenu scene) {

        String title = scene.getResources().getString(R.string.popup_bug_report_message);
        String okText = scene.getResources().getString(R.string.popup_send);

        DialogHelper.getInstance().showTwoButtonDialogWithLabel(scene.context, title, okText, new AdditionalMenuDialogClick(scene));

    }

    /**
     * NEW_TASK with CLEAR_TOP: if DeviceAnalyze is already in the task, the activities above it
     * are finished, so no second copy is stacked on top.
     */
    public final void startDeviceAnalyze() {
        Intent intent = new Intent(this, DeviceAnalyze.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        // Called right after startActivity to set this launch's transition: the new scene slides
        // in from the right while this one fades out.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Same flags and transition as startDeviceAnalyze; it opens the app info scene.
     */
    public final void startSettingInfo() {
        Intent intent = new Intent(this, SettingInfo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Opens the license page with the same flags and slide-in transition.
     */
    public final void startLicenseWeb() {
        Intent intent = new Intent(this, LicenseWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Opens the location policy page the same way, from the location policy row.
     */
    public final void startLocationPolicyWeb() {
        Intent intent = new Intent(this, LocationPolicyWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Opens the privacy policy page the same way, from the privacy policy row.
     */
    public final void startPrivacyPolicyWeb() {
        Intent intent = new Intent(this, PrivacyPolicyWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Opens Signin, reached from the admin login row, with the same flags and transition.
     */
    public final void startSignin() {
        Intent intent = new Intent(this, Signin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }

    /**
     * Opens the terms of use page with the same flags and slide-in transition.
     */
    public final void startTermsOfUseWeb() {
        Intent intent = new Intent(this, TermsOfUseWeb.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
    }
}

package com.brimerix.sybeTia.scene;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the settings screens' tests: the SDK set up as its service sets it up (again for each test's application), and
 * the message and yes button of the dialog shown last.
 */
final class SettingsHost {

    private static Application app;

    private SettingsHost() {
    }

    static void sdk() {
        if (app == RuntimeEnvironment.getApplication()) return;
        app = RuntimeEnvironment.getApplication();
        AppHost.backend();
        AppHost.install();
        SupremaAc.getInstance().initializeSdk(app, "");
    }

    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_message);
        return text == null ? null : text.getText().toString();
    }

    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_yes).performClick();
    }
}

package com.brimerix.sybeTia.scene;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.belrevo.android.libsupremaac.rest.Response;
import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * For the settings screens' tests: the SDK set up as its service sets it up (again for each test's application), the
 * seeded invitation's card issued once per JVM (the card database outlives a test), and the message and yes button of
 * the dialog shown last.
 */
final class SettingsHost {

    private static Application app;
    private static boolean issued;

    private SettingsHost() {
    }

    static void sdk() {
        if (app == RuntimeEnvironment.getApplication()) return;
        app = RuntimeEnvironment.getApplication();
        AppHost.backend();
        AppHost.install();
        SupremaAc.getInstance().initializeSdk(app, "");
    }

    static void issue() {
        sdk();
        if (issued) return;
        issued = true;
        List<Integer> status = new ArrayList<>();
        SupremaAc.getInstance().getRestApi().getCardAuthData("INV-ACTIVE-1", "246810", new RestApiRequest.RestApiAuthStatusListener() {
            public void onProcess(int s, String m) {
                status.add(s);
            }

            public void onProcess(int s, Response r) {
                status.add(s);
            }
        });
        if (!AppHost.idleUntil(() -> !status.isEmpty(), 30000) || status.get(0) < 0) {
            throw new IllegalStateException("card not issued: " + status);
        }
    }

    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
    }

    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_yes).performClick();
    }
}

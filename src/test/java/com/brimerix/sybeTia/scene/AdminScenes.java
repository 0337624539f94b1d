package com.brimerix.sybeTia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.SupremaAcService;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.AppHost;
import com.brimerix.sybeTia.HostKeyStore;
import com.brimerix.sybeTia.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import server.StandInBackend;

/** The administrator's scenes as the app reaches them: the SDK started by its service, the stand-in backend. */
final class AdminScenes {
    static final String EMAIL = "admin@sybetia.example";

    private AdminScenes() {
    }

    static StandInBackend start() {
        StandInBackend backend = AppHost.backend();
        HostKeyStore.install();
        Robolectric.buildService(SupremaAcService.class).create();
        return backend;
    }

    /** Signs the administrator in through the SDK's own calls, the e-mailed code included. */
    static void signIn(StandInBackend backend) {
        int[] got = {9, 9};
        SupremaAc.getInstance().loginAdmin(EMAIL.toCharArray(), "Admin#2024".toCharArray(), (s, m) -> got[0] = s);
        AppHost.idleUntil(() -> got[0] != 9, 5000);
        RestApiRequest.getInstance().authenticationAdmin(EMAIL, backend.mailbox.get(EMAIL), (s, m) -> got[1] = s);
        AppHost.idleUntil(() -> got[1] != 9, 5000);
        assertEquals(0, got[1]);
    }

    /** The next Activity that activity starts, waited for while the app's calls answer. */
    static Intent next(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        AppHost.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        assertNotNull(next[0]);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T open(Class<T> scene, Intent intent) {
        return Robolectric.buildActivity(scene, intent).setup().get();
    }

    static void waitFor(BooleanSupplier cond) {
        assertTrue(AppHost.idleUntil(cond, 5000));
    }

    /** The rows of a list once the app has filled it with count rows, laid out as on a screen. */
    static RecyclerView rows(RecyclerView list, int count) {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The text of the dialog shown last. */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** What another administrator does on the portal: a call on the backend with this session's token. */
    static int portal(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybetia.server") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + SupremaAc.getInstance().getKeyManager().getSecondary().authToken);
        return c.getResponseCode();
    }
}

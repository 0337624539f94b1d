/*
 * Launches the app and waits for the forgery dialog. The signature check fails because the host
 * signs the build with a certificate the backend's record lacks. The test then presses confirm
 * under a SecurityManager that turns System.exit into an exception. It checks that exit was called
 * and the activity is finishing.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.security.Permission;

import app.dialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgeryCheckTest {
    /** The host signs the app with its own debug certificate, which the backend's signing record does not hold. */
    @Test
    public void aSigningRecordWithoutTheAppsHashClosesTheApp() {
        MainActivity home = AppHost.launch(Wallet.launcher()).get();
        String forgery = home.getString(R.string.popup_detected_forgery_app);
        assertTrue(AppHost.idleUntil(() -> AppStartTest.shownDialog(forgery) != null, 30000));
        // signatureValid is false once the check has answered with a mismatch.
        assertFalse(home.signatureValid);

        MessageDialog dialog = AppStartTest.shownDialog(forgery);
        String exit = null;
        System.setSecurityManager(new SecurityManager() {
            // An empty check allows every other action, including the reset in finally.
            @Override
            public void checkPermission(Permission perm) {
            }

            // Throwing stops System.exit from ending the test JVM, and the message carries the
            // status.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.confirmButton.performClick();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // The manager is removed even when no exit came, so later tests run without it.
            System.setSecurityManager(null);
        }
        // A null message means the click never reached System.exit.
        assertNotNull("the app did not exit", exit);
        assertTrue(home.isFinishing());
    }
}

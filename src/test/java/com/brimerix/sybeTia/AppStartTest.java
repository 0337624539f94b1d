/*
 * Starts the app the way the launcher does and waits until the signature-check dialog is up, which
 * is the last step of start-up. It then checks that the home shows no card and has asked to open
 * the consent screen. Finally it builds that screen, writes it out as a PNG and a text file, and
 * checks that the terms label is shown. shownDialog and writeScreen are static so other tests can
 * find a shown message dialog or dump a screen. collectTexts walks the view tree for writeScreen.
 */
package com.brimerix.sybeTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimerix.sybeTia.scene.UserAsign;

import app.dialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * The start command (README): the app started as the launcher starts it, with the host's part only; what the screen
 * then shows goes to target/screen.png and target/screen.txt (the visible texts, one a line).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstRunOpensTheConsentScreenOverTheHomeWithoutACard() throws Exception {
        // Sends Android log output to the console so the start-up's logging shows with the test
        // output.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> home = AppHost.launch(Wallet.launcher());
        // the start-up's last step: the signature check has answered (ForgeryCheckTest)
        AppHost.idleUntil(() -> shownDialog(home.get().getString(R.string.popup_detected_forgery_app)) != null, 30000);

        // With no card yet issued, the empty-home layout is the one visible.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.none_card_layout).getVisibility());
        // Takes the Intent the home asked to start from Robolectric's queue of started activities;
        // the test builds that screen itself below.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UserAsign.class.getName(), next.getComponent().getClassName());

        // the system brings the started screen to the front
        home.pause().stop();
        // setup() runs the consent screen through create, start and resume, using the home's own
        // Intent so it sees the same extras.
        Activity consent = Robolectric.buildActivity(UserAsign.class, next).setup().get();
        // The condition is already true and the timeout is zero, so this waits for nothing beyond
        // what one idleUntil call does.
        AppHost.idleUntil(() -> true, 0);
        String texts = writeScreen(consent, "target/screen");
        // The collected texts are the failure message, so a failed run shows what the screen did
        // hold.
        assertTrue(texts, texts.contains(consent.getString(R.string.label_terms_of_use)));
    }

    /** The message dialog showing text, or null. */
    static MessageDialog shownDialog(String text) {
        // Robolectric's list keeps dialogs that were shown earlier, so isShowing filters out the
        // dismissed ones.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // contentEquals compares characters, so a styled CharSequence from the message view
            // still matches the plain resource string.
            if (dialog.isShowing() && dialog instanceof MessageDialog
                    && text.contentEquals(((MessageDialog) dialog).messageView.getText())) {
                // The first matching dialog wins if several show the same text.
                return (MessageDialog) dialog;
            }
        }
        return null;
    }

    /** Writes the Activity's window as name.png and its visible texts as name.txt; returns the texts. */
    static String writeScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a decor view with zero width or height
        // makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode this draws real pixels, which the colour count below depends
        // on.
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sampling every fourth pixel on both axes keeps the check cheap: a 1080 by 1920 window
        // gives 270 times 480, or 129600 samples.
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bmp.getHeight(); y += 4) {
            for (int x = 0; x < bmp.getWidth(); x += 4) {
                colours.add(bmp.getPixel(x, y));
            }
        }
        // Five colours or fewer counts as a blank screen and fails the test before any file of
        // texts is written.
        assertTrue("blank screen: " + colours.size() + " colours", colours.size() > 5);
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        // Overwrites any texts file left by an earlier run.
        Files.write(new File(name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        return texts.toString();
    }

    /**
     * Depth-first walk in child order, so texts come out in the same order as the views in the
     * layout.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are skipped so that every line in the output has text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Checks the confirmation dialog that DialogHelper shows: one activity is set up, the dialog is
 * shown twice with the same listener, and its no and yes buttons each close it and pass a which
 * value that the listener collects in order.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brimerix.sybeTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirmation the screens ask before signing out or deleting a device:
 * DialogHelper.showTwoButtonDialog from an Activity, answered with its two buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void twoButtonConfirmationShowsTheMessageAndReportsTheAnswer() {
        try (ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup()) {
            AppCompatActivity activity = c.get();
            String question = activity.getString(R.string.popup_sign_out_explain);
            List<Integer> answers = new ArrayList<>();
            DialogInterface.OnClickListener listener = (dialog, which) -> answers.add(which);

            DialogHelper.getInstance().showTwoButtonDialog(activity, question, listener);
            // getLatestDialog returns the dialog most recently shown, so each showing is fetched
            // again right after it.
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown instanceof TwoButtonDialog);
            assertTrue(shown.isShowing());
            assertEquals(question, ((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
            // Without a listener of its own, the cancel button reports to the same listener with -1.
            shown.findViewById(R.id.btn_popup_no).performClick();
            assertFalse(shown.isShowing());

            // A second dialog is needed because the first one was dismissed by its no button.
            DialogHelper.getInstance().showTwoButtonDialog(activity, question, listener);
            Dialog again = ShadowDialog.getLatestDialog();
            again.findViewById(R.id.btn_popup_yes).performClick();
            assertFalse(again.isShowing());

            // The order shows that the no click came first with -1 and that the yes click reported
            // 0.
            assertEquals(List.of(-1, 0), answers);
        }
    }
}

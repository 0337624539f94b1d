/*
 * Dialog item handler on AdditionalMenu that flushes SupremaAc's pending requests on a background
 * thread when the first item (which 0) is chosen. It first shows the menu's progress bar on the UI
 * thread. When the flush reports a status, it hides the bar and hands the status to
 * showBugReportResult.
 */
package app.listeners;

import android.content.DialogInterface;

import app.card.GuardStub;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.AdditionalMenu;

public class AdditionalMenuDialogClick implements DialogInterface.OnClickListener {

    public final AdditionalMenu menu;

    public AdditionalMenuDialogClick(AdditionalMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only which 0 acts; any other index or button does nothing.
        if (which == 0) {
            if (menu.progressBar != null) {
                menu.runOnUiThread(new AdditionalMenuProgressShow(menu));
            }
            // flushPendingRequests runs on a new thread, so progress bar changes are posted back
            // with runOnUiThread.
            new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    SupremaAc.getInstance()
                                            .flushPendingRequests(
                                                    new GuardStub() {
                                                        @Override
                                                        public void onCode(int status) {
                                                            if (menu.progressBar != null) {
                                                                menu.runOnUiThread(new AdditionalMenuProgressHide(menu));
                                                            }
                                                            // showBugReportResult is called directly inside the
                                                            // callback, not through runOnUiThread, and runs even
                                                            // when there is no progress bar.
                                                            menu.showBugReportResult(status);
                                                        }
                                                    });
                                }
                            })
                    .start();
        }
    }
}

/*
 * Receives entrance log results for the SearchEnterLog screen. A result goes to
 * SearchEnterLog.deliverLogs, after which the UI thread stops the loading popup and refreshes the
 * log list. A failure posts an alert with the failed-to-load message.
 */
package app.listeners;

import app.dialog.LoadingPopup;

import com.belrevo.android.libsupremaac.rest.EntranceLogManagement;
import com.belrevo.android.libsupremaac.rest.response.ResponseEntranceLogs;
import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

public class EntranceLogListener extends EntranceLogManagement.EntranceLogManagementListener {

    public final SearchEnterLog searchLog;

    public EntranceLogListener(SearchEnterLog searchLog) {
        this.searchLog = searchLog;
    }

    @Override
    public void onResult(ResponseEntranceLogs result) {
        // deliverLogs is called first, on the callback's own thread; only the popup and list
        // refresh are posted to the UI thread.
        SearchEnterLog.deliverLogs(searchLog, result);
        searchLog
                .runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                LoadingPopup panel = searchLog.loadingPopup;
                                // loadingPopup can be null by the time this runs, so it is
                                // checked before stopping.
                                if (panel != null) {
                                    panel.stopLoading();
                                }
                                searchLog.enterLogAdapter.notifyDataSetChanged();
                            }
                        });
    }

    @Override
    public void onFailure(String failureResult) {
        // On failure, the loading popup is not stopped here.
        SearchEnterLog.postAlert(
                searchLog, searchLog.getResources().getString(R.string.popup_failed_load_event_logs));
    }
}

/*
 * Retry handler that restarts the entrance log search from offset 0 with the loading popup shown;
 * the tap is ignored while the popup is not hidden.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchEnterLogRetryClick implements View.OnClickListener {

    public final SearchEnterLog searchLog;

    public SearchEnterLogRetryClick(SearchEnterLog searchLog) {
        this.searchLog = searchLog;
    }

    @Override
    public void onClick(View v) {
        if (!searchLog.loadingPopup.hidden) {
            return;
        }
        searchLog.offset = 0;
        searchLog.loadingPopup.startLoading();
        SearchEnterLog.search(searchLog);
    }
}

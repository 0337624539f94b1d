/*
 * Loading callback that, once the popup is hidden, advances the search offset, refreshes the log
 * list and writes the total count into search_count. When there is at least one log, it also calls
 * setResultViewsVisible(false).
 */
package app.listeners;

import android.widget.TextView;

import app.util.LogUtil;
import app.dialog.LoadingPopup;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchEnterLogCountCallback implements LoadingPopup.LoadingCallback {

    public final SearchEnterLog searchLog;

    public SearchEnterLogCountCallback(SearchEnterLog searchLog) {
        this.searchLog = searchLog;
    }

    @Override
    public void onHidden() {
        if (!searchLog.loadingPopup.hidden) {
            return;
        }
        // offset grows by one per completed load, e.g. 0 becomes 1 after the first page arrives.
        searchLog.offset += 1;
        searchLog.enterLogAdapter.notifyDataSetChanged();
        ((TextView) searchLog.findViewById(R.id.search_count))
                .setText(LogUtil.builderOf("총 ").append(searchLog.enterLogs.size()).append("건").toString());
        if (searchLog.enterLogs.size() > 0) {
            searchLog.setResultViewsVisible(false);
        }
    }
}

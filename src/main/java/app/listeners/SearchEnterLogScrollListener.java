/*
 * Pages the entry-log search: when a scroll ends with the list unable to move further down, it
 * starts the loading popup and runs the next search. That happens only when no load is in progress
 * and fewer entries have been requested than the total.
 */
package app.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchEnterLogScrollListener extends RecyclerView.OnScrollListener {

    public final SearchEnterLog log;

    public SearchEnterLogScrollListener(final SearchEnterLog l) { log = l; }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Reached the bottom: request the next page of 20 entries while more remain
        if (!recyclerView.canScrollVertically(1)) {
            final SearchEnterLog log = SearchEnterLogScrollListener.this.log;
            // With no loading popup, no further page is ever requested.
            if (log.loadingPopup != null) {
                // offset counts pages already asked for: offset 3 gives 60, so nothing more is
                // loaded once totalCount is 60 or less.
                int listCount = log.offset * 20;

                // hidden blocks a second request while one is still loading; startLoading runs
                // before search so the popup is up before the request starts.
                if (log.loadingPopup.hidden && listCount < log.totalCount) {
                    log.loadingPopup.startLoading();
                    SearchEnterLog.search(log);
                }
            }
        }
    }
}

/*
 * Runnable that makes SearchEnterLog's show-search-input row visible, the opposite of the GONE set
 * by SearchEnterLogLayoutClick.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchInputShowTask implements Runnable {

    public final SearchEnterLog searchLog;

    public SearchInputShowTask(SearchEnterLog searchLog) {
        this.searchLog = searchLog;
    }

    @Override
    public void run() {
        searchLog.findViewById(R.id.rl_show_search_input).setVisibility(View.VISIBLE);
    }
}

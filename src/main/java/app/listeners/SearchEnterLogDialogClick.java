/*
 * Click listener that opens SearchEnterLog's end-time picker on every tap of the view it is
 * attached to.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchEnterLogDialogClick implements View.OnClickListener {

    public final SearchEnterLog searchLog;

    public SearchEnterLogDialogClick(SearchEnterLog searchLog) {
        this.searchLog = searchLog;
    }

    @Override
    public void onClick(View v) {
        searchLog.endTimePicker.show();
    }
}

/*
 * Sends a click on the attached view to the log search screen's onBackPressed, so it shares that
 * screen's back handling.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.SearchEnterLog;

// 클릭 시 SearchEnterLog.onBackPressed() 호출
public class SearchEnterLogBackListener implements View.OnClickListener {
    public final SearchEnterLog log;

    public SearchEnterLogBackListener(SearchEnterLog log) {
        this.log = log;
    }

    @Override
    public void onClick(View v) {
        log.onBackPressed();
    }
}

/*
 * Opens the search screen's start-date picker when the view is clicked.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchLogInfoListener implements View.OnClickListener {

  private final SearchEnterLog searchLog;

  public SearchLogInfoListener(SearchEnterLog searchLog) {
    this.searchLog = searchLog;
  }

  @Override
  public void onClick(View v) {
    this.searchLog.startDatePicker.show();
  }
}

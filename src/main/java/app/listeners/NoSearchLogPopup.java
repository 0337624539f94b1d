/*
 * Shows a titled message on the log search screen saying no search log was found; pressing its
 * button disables the search button.
 */
package app.listeners;

import android.content.DialogInterface;

import app.dialog.DialogHelper;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

/**
 * Shows the popup saying that no search log was found.
 */
public class NoSearchLogPopup implements Runnable {

  /**
   * The log search screen.
   */
  private final SearchEnterLog searchLog;

  public NoSearchLogPopup(SearchEnterLog searchLog) {
    this.searchLog = searchLog;
  }

  @Override
  public void run() {
    DialogHelper.getInstance().showTitledMessage(this.searchLog, this.searchLog.getString(R.string.popup_title_public_user), this.searchLog.getString(R.string.popup_message_no_search_log), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The search button stays disabled after the message is dismissed; nothing here enables it
        // again.
        searchLog.searchButton.setEnabled(false);
      }
    });
  }
}

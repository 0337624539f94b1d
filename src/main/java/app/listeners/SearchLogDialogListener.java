/*
 * Opens the start time picker held by a SearchEnterLog screen, whatever view was clicked.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchLogDialogListener implements View.OnClickListener {
	public final SearchEnterLog log;

	@Override
	public void onClick(View v) {
		this.log.startTimePicker.show();
	}

	public SearchLogDialogListener(SearchEnterLog startActivity) {
		this.log = startActivity;
	}
}

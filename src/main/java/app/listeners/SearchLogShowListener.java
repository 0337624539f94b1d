/*
 * Opens the end date picker held by a SearchEnterLog screen, whatever view was clicked.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchLogShowListener implements View.OnClickListener {
	public final SearchEnterLog log;

	@Override
	public void onClick(View v) {
		this.log.endDatePicker.show();
	}

	public SearchLogShowListener(SearchEnterLog startActivity) {
		this.log = startActivity;
	}
}

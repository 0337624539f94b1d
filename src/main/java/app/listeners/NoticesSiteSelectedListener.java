/*
 * On a spinner pick, records the selected index and label on the Notices screen, resets paging,
 * and only then passes that site's public flag to onAccessResult.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.brimerix.sybeTia.scene.Notices;

public class NoticesSiteSelectedListener implements AdapterView.OnItemSelectedListener {

	public final Notices notices;

	public NoticesSiteSelectedListener(Notices n) {
		notices = n;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		notices.selectedSite = position;
		notices.selectedValue = (String) notices.spinner.getSelectedItem();
		notices.resetPaging();

		// This is null when the label has no entry in spinner_value_isPublic, and it is passed on
		// as is.
		Boolean isPublicSite = notices.spinner_value_isPublic.get(notices.selectedValue);
		notices.onAccessResult(isPublicSite);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}

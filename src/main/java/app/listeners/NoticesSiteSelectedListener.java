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
		// Index and name are set before resetPaging, so paging restarts for the new site. A site
		// missing from the map passes null through.
		notices.startIndex = position;
		notices.selectedSiteName = (String) notices.siteSpinner.getSelectedItem();
		notices.resetPaging();

		Boolean isPublicSite = notices.sitePublicFlags.get(notices.selectedSiteName);
		notices.onAccessResult(isPublicSite);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}

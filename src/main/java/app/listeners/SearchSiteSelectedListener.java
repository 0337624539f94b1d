package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.brimerix.sybeTia.scene.SearchEnterLog;

// SearchEnterLog의 siteSpinner 선택 변경 Listener
public class SearchSiteSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SearchEnterLog log;

    public SearchSiteSelectedListener(SearchEnterLog log) {
        this.log = log;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        log.pageIndex = position;
        log.selectedSiteName = (String) log.siteSpinner.getSelectedItem();
        // The button stays disabled for a public site here and NoSearchLogPopup is posted; a
        // missing map entry counts as not public.
        log.searchButton.setEnabled(false);

        Boolean isPublic = log.sitePublicByName.get(log.selectedSiteName);
        if (isPublic != null && isPublic) {
            log.runOnUiThread(new NoSearchLogPopup(log));
        } else {
            log.searchButton.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no-op
    }
}

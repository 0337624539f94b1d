/*
 * Click handler that lays SearchEnterLog's log list out below its search conditions. It scrolls
 * the list to the top, slides the list layout down by the height of the conditions, hides the
 * show-search-input row and enables the site spinner. It then sizes the RecyclerView to fill the
 * rest of the root layout, less any navigation bar, and attaches the scroll listener.
 */
package app.listeners;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchEnterLogLayoutClick implements View.OnClickListener {

    public final SearchEnterLog searchLog;

    public SearchEnterLogLayoutClick(SearchEnterLog searchLog) {
        this.searchLog = searchLog;
    }

    @Override
    public void onClick(View v) {
        searchLog.enterLogRecyclerView.scrollToPosition(0);
        searchLog
                .enterLogListLayout
                .animate()
                .translationY(
                        searchLog.searchConditionsLayout.getHeight())
                .setInterpolator(new DecelerateInterpolator(1))
                .start();

        searchLog.findViewById(R.id.rl_show_search_input).setVisibility(View.GONE);
        searchLog.siteSpinner.setEnabled(true);

        // Example: a 2000 px root with a 600 px conditions layout leaves 1400 px, and a 126 px
        // navigation bar makes the list 1274 px tall.
        int contentHeight =
                searchLog.findViewById(R.id.root_layout).getHeight()
                        - searchLog.searchConditionsLayout.getHeight();
        // Leaves room for the system navigation bar, if the device has one.
        int navigationBarHeight = 0;
        int resourceId =
                searchLog.getApplicationContext().getResources()
                        .getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, so the bar height stays 0.
        if (resourceId > 0) {
            navigationBarHeight =
                    searchLog.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        contentHeight - navigationBarHeight);
        RelativeLayout.LayoutParams listParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        searchLog.enterLogRecyclerView.setLayoutParams(params);
        searchLog.findViewById(R.id.ll_enter_log_list).setLayoutParams(listParams);
        searchLog.attachScrollListener();
    }
}

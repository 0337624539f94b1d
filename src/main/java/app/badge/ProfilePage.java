/*
 * Builds one profile page: an entry grid fed by an EntryAdapter, with a BadgeIconsHolder popup
 * layered in a frame above it. Tapping a cell highlights it, fades the popup in near it and
 * preselects the cell's tags; tapping the frame, or starting a drag while the popup's scrolling
 * flag is set, fades it out. selectedPosition ties these paths together, because hidePopup clears
 * the highlight of the cell the click stored. filter narrows the adapter's visible lists, and
 * reset empties cells and results and reports the empty map.
 */
package app.badge;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.Nullable;

import app.ui.adapter.EntryAdapter;

import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfilePage implements BadgeIconsHolder.SelectionHost{

    public FrameLayout badgeContainer;
    public GridView gridView;
    public EntryAdapter adapter;

    public LayoutInflater inflater;

    public HashMap<String, UserCell> pageMap;
    public BadgeIconsHolder popup;

    public PageListener listener;

    public interface PageListener{
        void onBottomReached();

        void onResultsChanged(HashMap<String, ArrayList<String>> resultMap);
    }

    public HashMap<String, ArrayList<String>> resultMap;

    /**
     * Grid position of the cell whose popup is open, or -1 when none.
     */
    public int selectedPosition = -1;

    // Base view
    public View rootView;

    public ProfilePage (LayoutInflater inflater, @Nullable ViewGroup container){
        this.pageMap = new HashMap<String, UserCell>();

        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.item_profile_page, container, false);
        badgeContainer = rootView.findViewById(R.id.fl_badge_page);

        gridView = rootView.findViewById(R.id.gv_profile_container);
        DisplayMetrics metrics = inflater.getContext().getResources().getDisplayMetrics();
        // At least four columns, more on wide screens: 1080 px gives 1080 / 270 = 4, 1440 px gives
        // 5 by integer division, and 720 px gives 2, which is raised to 4.
        gridView.setNumColumns(
                Math.max(metrics.widthPixels / 270,4));
        adapter = new EntryAdapter(inflater, container);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While the popup's scrolling flag is set, a tap only closes the open popup and
                // does not select the tapped cell.
                if(popup.scrolling) {
                    hidePopup();
                    return;
                }
                if(popup!=null) {
                    adapter.highlightView(position);
                    float topY = adapter.getViewY(position);
                    float cellH = adapter.getViewHeight(position);
                    // btY starts at the cell's bottom; if that plus the bottom padding fits in the
                    // grid, the popup rises half a cell, otherwise three quarters. Example: top
                    // 400, height 200, padding 20 and grid 1000 give 620 < 1000, so 500; top 850
                    // gives 1070, which does not fit, so 1050 - 150 = 900.
                    float btY = topY+cellH;
                    if(btY + gridView.getPaddingBottom() < gridView.getHeight()){
                        btY -= cellH/2;
                    } else {
                        btY -= cellH*0.75f;
                    }
                    // Center the popup horizontally at the cell and fade it in
                    View popupView = popup.rootView;
                    if(popupView!=null) {
                        // The x offset comes from the display width: a 1080 px screen and a 600 px
                        // popup give (1080 - 600) / 2 = 240.
                        int popupX = (popup.metrics.widthPixels - popupView.getWidth()) / 2;
                        popup.rootView.setX(popupX);
                        popup.rootView.setY(btY);
                        popup.rootView.setVisibility(View.VISIBLE);
                        popup.rootView.setAlpha(0f);
                        popup.rootView.animate().setDuration(300L).alpha(1f).withEndAction(new FlagOnRunnable(popup));
                    }

                    ArrayList<String> tags = adapter.getTags(position);
                    // Badges are preselected only when the cell has tags; an empty list leaves the
                    // popup's selection as it is.
                    if(!tags.isEmpty()) {
                        popup.selectBadges(tags);
                    }
                }
                // Stored so a later hidePopup knows which cell's highlight to clear.
                selectedPosition = position;
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if(i==SCROLL_STATE_TOUCH_SCROLL) {
                    if(popup.scrolling) {
                        hidePopup();
                    }
                    // A drag that starts when the grid cannot scroll further down is reported as
                    // reaching the bottom, once per such drag.
                    if(!absListView.canScrollVertically(1)){
                        if(listener!=null) listener.onBottomReached();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        popup = new BadgeIconsHolder(inflater, container);
        popup.callback = this;
        badgeContainer.addView(popup.rootView);

        resultMap = new HashMap<String, ArrayList<String>>();
        
        badgeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });
    }

    public void reset(){
        hidePopup();
        for(UserCell cell : pageMap.values()) {
            cell.icons.clear();
            cell.updateIcons();
        }
        pageMap.clear();
        resultMap.clear();
        if(listener!=null) listener.onResultsChanged(resultMap);
    }

    /**
     * The fade-out's end handling is done by ResetBadgesRunnable. The selection is cleared right
     * away, without waiting for the fade to finish.
     */
    public final void hidePopup() {
        // With no selected cell there is nothing to hide, so repeated calls do nothing.
        if(popup!=null&& selectedPosition >=0){
            // Cancel highlight
            adapter.clearHighlight(selectedPosition);
            // Fade the popup out
            View popupView = popup.rootView;
            if(popupView!=null) {
                popupView.animate().setDuration(300L).alpha(0f).withEndAction(new ResetBadgesRunnable(popup));
            }
            selectedPosition = -1;
        }
    }

    public void filter(String filterText){
        adapter.visibleEntries.clear();
        adapter.visibleViews.clear();
        for(int i=0; i<adapter.allEntries.size(); i++){
            BadgeUser badgeUser = adapter.allEntries.get(i);
            // Case-sensitive substring match on the user name; an empty filterText matches every
            // entry.
            if(!badgeUser.userName.contains(filterText)) continue;
            adapter.visibleEntries.add(badgeUser);
            adapter.visibleViews.add(adapter.allViews.get(i));
        }
        adapter.notifyDataSetChanged();
    }
}

/*
 * Reacts to a downward scroll on the search log list by moving the list to the top and resizing
 * it. After 500 ms it posts a task that shows the search input again. It reaches the screen by
 * casting itself to SearchEnterLog.LogScrollListener, so only that subclass works here, and any
 * other subclass throws ClassCastException.
 */
package app.common;

import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.SearchInputShowTask;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

public abstract class SearchScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // 아래로 스크롤을 할 때
        if (dy > 20) {
            SearchEnterLog outer = ((SearchEnterLog.LogScrollListener) this).outer;

            // Animates the list container back to translationY 0, so it rises into place.
            outer.enterLogListLayout.animate().translationY(0).setInterpolator(new AccelerateInterpolator(1)).start();

            LinearLayout.LayoutParams rep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The recycler view is set to fill its parent while its container only wraps its
            // content.
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            outer.enterLogRecyclerView.setLayoutParams(rep);
            outer.findViewById(R.id.ll_enter_log_list).setLayoutParams(llp);

            // The site spinner stays disabled until the posted task or other code re-enables it.
            outer.siteSpinner.setEnabled(false);

            outer.handler.postDelayed(new SearchInputShowTask(outer), 500);
        }
    }
}

/*
 * Adapts the site list for the log search spinner. The base adapter holds defaultItems, while
 * items is the list compared against the select-site label when drop-down rows are built.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

import java.util.List;

// SearchEnterLog의 사이트 스피너 Adapter
public class SiteSpinnerAdapter extends ArrayAdapter {
    public final SearchEnterLog log;
    public final List<String> items;

    public SiteSpinnerAdapter(SearchEnterLog log, Context context, int layoutId, int viewId, List<String> defaultItems, List<String> items) {
        super(context, layoutId, viewId, defaultItems);
        this.log = log;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Passing null instead of convertView builds each row anew, so styling from styleSiteItem
        // doesn't carry into other rows.
        View view = super.getDropDownView(position, null, parent);
        String selectSite = log.getString(R.string.select_site);
        if (super.getCount() <= 2 && items.get(position).equals(selectSite)) {
            view.findViewById(R.id.btn_spinner_green).setVisibility(View.GONE);
        } else {
            if (log.pageIndex == position) {
                log.styleSiteItem(view);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // The last base entry is hidden once there are two or more; for example, 4 entries show as
        // 3, while 0 or 1 show as they are.
        return (super.getCount() <= 1) ? super.getCount() : super.getCount() - 1;
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        // With one or no base entries, every position yields the select-site label.
        return (super.getCount() <= 1) ? log.getString(R.string.select_site) : (String) super.getItem(position);
    }
}

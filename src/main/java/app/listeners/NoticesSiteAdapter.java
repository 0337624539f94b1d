/*
 * Spinner adapter for the Notices site list that adjusts each drop-down row. The green button is
 * hidden when the list holds only the select-site placeholder, and the row of the currently
 * selected site is styled by the Notices screen.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.Notices;

import java.util.List;

public class NoticesSiteAdapter extends ArrayAdapter<String> {
	public NoticesSiteAdapter(Notices n, Context context, int resource, int textViewResourceId, List<String> objects, List<String> s) {
		super(context, resource, textViewResourceId, objects);
		notices = n;
		sites = s;
	}

	@Override
	public View getDropDownView(int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
		// null is passed instead of convertView, so each row is built fresh and no styling or
		// hidden button carries over from a reused row.
		View view = super.getDropDownView(position, null, parent);
		String select_site = notices.getString(R.string.select_site);
		// The label is read from sites, not from the adapter's list, so both must line up index
		// for index.
		if (super.getCount() <= 1 && sites.get(position).equals(select_site)) {
			view.findViewById(R.id.btn_spinner_green).setVisibility(View.GONE);
		} else if (notices.selectedSite == position) {
			notices.styleSpinnerItem(view);
		}
		return view;
	}

	public final Notices notices;
	public final List sites;
}

/*
 * Inflates a row of badge icons sized relative to the screen and gives each child icon a
 * BadgeIconClickListener that carries its position. The position maps to a badge code through
 * badgeKeys. selectBadges restores the selected look for codes already chosen, and getBadgeKey
 * turns a position back into a code.
 */
package app.badge;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BadgeIconsHolder {
	public View rootView;
	public LinearLayout iconContainer;
	/**
	 * Order matters: entry i names the icon at child i of iconContainer, so the layout's child
	 * order must follow this list.
	 */
	public ArrayList<String> badgeKeys = new ArrayList<>(Arrays.asList("thumb", "cheerUp", "like", "congratulation"));
	public SelectionHost callback;
	public boolean scrolling;
	public DisplayMetrics metrics;

	public BadgeIconsHolder(LayoutInflater inflater, @Nullable ViewGroup container) {
		try {
			rootView = inflater.inflate(R.layout.item_badge_icons, container, false);
			iconContainer = rootView.findViewById(R.id.ll_badge_icons);
			metrics = inflater.getContext().getResources().getDisplayMetrics();

			// For example, a widthPixels of 1080 gives a row 756 pixels wide and 143 pixels high
			// (756 × 0.19 = 143.64, truncated by the int cast).
			int width = (int) (metrics.widthPixels * 0.7);
			int height = (int) (width * 0.19);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, height);
			rootView.setLayoutParams(param);

			if (iconContainer != null) {
				int len = iconContainer.getChildCount();
				for (int i = 0; i < len; i++) {
					View v = iconContainer.getChildAt(i);
					v.setOnClickListener(new BadgeIconClickListener(this, i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectBadges(ArrayList<String> badges) {
		for (String code : badges) {
			// Codes that are not in badgeKeys are skipped, so unknown codes from the server select
			// nothing.
			int i = badgeKeys.indexOf(code);
			if (i < 0) {
				continue;
			}
			View v = iconContainer.getChildAt(i);
			v.setBackgroundColor(Color.parseColor("#efefef"));
			v.setSelected(true);
		}
	}

	public static String getBadgeKey(BadgeIconsHolder holder, int position) {
		return holder.badgeKeys.size() > position
			? holder.badgeKeys.get(position)
			: "";
	}

	/**
	 * This type declares no methods; BadgeIconClickListener casts it to ProfilePage to reach the
	 * page state.
	 */
	public interface SelectionHost {
	}
}

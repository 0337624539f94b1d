/*
 * Hides a badge icon row, returns every icon to unselected with a white background, and clears the
 * scrolling flag that FlagOnRunnable sets. These are the same background and selected state that
 * BadgeIconClickListener applies on deselect.
 */
package app.badge;

import android.graphics.Color;
import android.view.View;

public class ResetBadgesRunnable implements Runnable {
	public final BadgeIconsHolder holder;

	public ResetBadgesRunnable(BadgeIconsHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.rootView.setVisibility(View.INVISIBLE);
		int len = holder.iconContainer.getChildCount();
		for (int i = 0; i < len; i++) {
			View v = holder.iconContainer.getChildAt(i);
			v.setBackgroundColor(Color.parseColor("#ffffff"));
			v.setSelected(false);
		}
		holder.scrolling = false;
	}
}

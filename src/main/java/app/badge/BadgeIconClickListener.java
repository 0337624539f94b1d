/*
 * Toggles one badge icon for the profile currently selected on a ProfilePage, and mirrors the
 * change into that page's per-user result map. Selecting greys the icon, tags the adapter entry,
 * appends the badge code to the user's list and records the visible cell. Deselecting reverses
 * those steps and drops the user once their list is empty. In both branches the page listener, if
 * one is set, receives the whole updated map.
 */
package app.badge;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

public class BadgeIconClickListener implements View.OnClickListener {
	public final BadgeIconsHolder owner;
	public final int index;

	public BadgeIconClickListener(BadgeIconsHolder owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		// The view's own selected flag is the toggle state, so no separate per-icon bookkeeping is
		// kept.
		boolean oldSelect = view.isSelected();
		boolean newSelect = !oldSelect;

		view.setSelected(newSelect);

		if (newSelect) {
			view.setBackgroundColor(Color.parseColor("#efefef"));
			String code = BadgeIconsHolder.getBadgeKey(owner, index);
			// owner.callback must be a ProfilePage, or this cast throws ClassCastException.
			ProfilePage page = (ProfilePage) owner.callback;
			page.adapter.addTag(page.selectedPosition, code);
			String userId = page.adapter.getEntryId(page.selectedPosition);
			ArrayList<String> codes = new ArrayList<>();
			// A user's list is created on their first selection. pageMap keeps the cell
			// shown when the badge was picked.
			if (page.resultMap.containsKey(userId)) {
				codes = page.resultMap.get(userId);
			}
			codes.add(code);
			page.resultMap.put(userId, codes);
			page.pageMap.put(userId, page.adapter.visibleViews.get(page.selectedPosition));
			ProfilePage.PageListener listener = page.listener;
			if (listener != null) {
				listener.onResultsChanged(page.resultMap);
			}
		} else {
			view.setBackgroundColor(Color.parseColor("#ffffff"));
			String code = BadgeIconsHolder.getBadgeKey(owner, index);
			ProfilePage page = (ProfilePage) owner.callback;
			page.adapter.removeTag(page.selectedPosition, code);
			String userId = page.adapter.getEntryId(page.selectedPosition);
			if (page.resultMap.containsKey(userId)) {
				ArrayList<String> codes = page.resultMap.get(userId);
				// remove(Object) drops only the first matching occurrence of the code from the
				// user's list.
				codes.remove(code);
				// Forget the user once no badge is left for them
				if (codes.isEmpty()) {
					page.resultMap.remove(userId);
					page.pageMap.remove(userId);
				} else {
					page.resultMap.put(userId, codes);
				}
			}
			ProfilePage.PageListener listener = page.listener;
			if (listener != null) {
				listener.onResultsChanged(page.resultMap);
			}
		}
	}
}

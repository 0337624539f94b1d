/*
 * Records that the user has touched the sheet's content, which lets a following drag move the
 * sheet; returning false lets the touch go on to other handlers.
 */
package app.badge;

import android.view.MotionEvent;
import android.view.View;

public class SheetTouchListener implements View.OnTouchListener {
	public final BadgeSheet sheet;

	public SheetTouchListener(BadgeSheet sheet) {
		this.sheet = sheet;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		sheet.userTouching = true;
		return false;
	}
}

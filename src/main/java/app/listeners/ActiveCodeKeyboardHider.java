/*
 * Hides the soft keyboard when a view is clicked, using that view's window token and the input
 * method manager held by its ActiveCode, with no extra flags.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.ActiveCode;

public class ActiveCodeKeyboardHider implements View.OnClickListener {
	public final ActiveCode activeCode;

	public ActiveCodeKeyboardHider(ActiveCode activeCode) {
		this.activeCode = activeCode;
	}

	@Override
	public void onClick(View view) {
		this.activeCode.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

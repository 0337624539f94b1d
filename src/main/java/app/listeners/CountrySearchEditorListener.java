/*
 * Hides the soft keyboard when the search box's editor action fires, whatever the action id. It
 * returns true, so the action counts as handled.
 */
package app.listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class CountrySearchEditorListener implements TextView.OnEditorActionListener {

	public final CountryPickerDialog picker;

	public CountrySearchEditorListener(CountryPickerDialog p) {
		picker = p;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) picker.searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null; then the keyboard stays up, but the action is still
		// consumed.
		if (imm != null) {
			imm.hideSoftInputFromWindow(picker.searchInput.getWindowToken(), 0);
		}
		return true;
	}
}

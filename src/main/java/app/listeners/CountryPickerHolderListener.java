/*
 * Keeps a reference to a country picker for an ItemRemoveListener and defines no methods of its
 * own.
 */
package app.listeners;

import app.ui.listener.ItemRemoveListener;

public class CountryPickerHolderListener implements ItemRemoveListener {

	public final CountryPickerDialog picker;

	public CountryPickerHolderListener(CountryPickerDialog p) {
		picker = p;
	}
}

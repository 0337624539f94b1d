/*
 * Handles a tap on one country row. It reaches the picker through the adapter's listener, hands
 * the country to the picker's selection listener, dismisses any dialog and resets the picker's
 * fields.
 */
package app.ui.adapter;

import android.view.View;

import app.listeners.CountryInfo;
import app.listeners.CountryPickerDialog;
import app.listeners.CountryPickerHolderListener;

public class CountryItemClickListener implements View.OnClickListener {
	public final CountryListAdapter holder;
	public final CountryInfo country;

	@Override
	public void onClick(View v) {
		// The adapter's listener must be a CountryPickerHolderListener, or this cast throws
		// ClassCastException.
		CountryPickerHolderListener k = (CountryPickerHolderListener) holder.listener;
		CountryPickerDialog picker = k.picker;

		// With no selection listener set, the tap does nothing: the dialog is not dismissed and
		// nothing is reset.
		if (CountryPickerDialog.getListener(picker) != null) {
			CountryPickerDialog.getListener(picker).onCountrySelected(country);
			if (CountryPickerDialog.getDialog(picker) != null) {
				CountryPickerDialog.getDialog(picker).dismiss();
			}
			picker.dialog = null;
			picker.selectedIndex = 0;
			picker.pageIndex = 0;
			picker.pageSize = 0;
			picker.totalCount = 0;
			picker.pendingItem = null;
		}
	}

	public CountryItemClickListener(CountryListAdapter countryListAdapter, CountryInfo countryInfo) {
		this.holder = countryListAdapter;
		this.country = countryInfo;
	}
}

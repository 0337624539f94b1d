/*
 * Rebuilds a country picker's filtered list each time the search text changes. It keeps entries
 * whose name contains the typed text, ignoring case, then orders the result with the picker's own
 * sortItems and tells the adapter to redraw.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

public class CountryFilterWatcher implements TextWatcher {
    public final CountryPickerDialog picker;

    public CountryFilterWatcher(final CountryPickerDialog p) { picker = p; }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Cleared first so each edit filters the full list again rather than narrowing the last
        // result; empty input matches every name, since every string contains "".
        picker.filteredItems.clear();
        String input = s.toString();

        for (CountryInfo item : picker.allItems) {
            if (item.countryName.toLowerCase(Locale.ENGLISH).contains(input.toLowerCase())) {
                picker.filteredItems.add(item);
            }
        }

        picker.sortItems(picker.filteredItems);
        picker.adapter.notifyDataSetChanged();
    }
}

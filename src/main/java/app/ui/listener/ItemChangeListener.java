package app.ui.listener;

import app.listeners.CountryInfo;

/**
 * Receives the country picked in the country picker.
 */
public interface ItemChangeListener {
    void onCountrySelected(CountryInfo country);
}

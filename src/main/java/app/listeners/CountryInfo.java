/*
 * Holds a country code, a phone code and a country name that the second constructor derives from
 * the code through Locale.
 */
package app.listeners;

import java.util.Locale;

public class CountryInfo {
    public String phoneCode;
    public String countryCode;
    public String countryName;

    public CountryInfo() {
    }

    public CountryInfo(String countryCode) {
        this.countryCode = countryCode;
        this.countryName = new Locale("", countryCode).getDisplayCountry();
    }

    public String getPhoneCode() {
        return this.phoneCode;
    }
}

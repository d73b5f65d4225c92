package com.didi.unifylogin.country;

/**
 * The country the login pages are for: mainland China only (ISO 3166 numeric 156, calling code
 * 86), as the phone checks are.
 */
public final class CountryManager {
    private static final CountryManager INSTANCE = new CountryManager();
    private final Country china = new Country(156);

    private CountryManager() {
    }

    public static CountryManager getInstance() {
        return INSTANCE;
    }

    public Country getCurrentCountry() {
        return china;
    }

    public static final class Country {
        public final int country_id;

        Country(int countryId) {
            this.country_id = countryId;
        }
    }
}

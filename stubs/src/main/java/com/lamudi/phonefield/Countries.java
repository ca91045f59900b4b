/*
 * Stand-in for com.lamudi.phonefield.Countries of the android-phone-field library (not served):
 * the list of countries the phone field offers, built from the regions libphonenumber knows,
 * sorted by name.
 */
package com.lamudi.phonefield;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Countries {

    public static final List<Country> COUNTRIES = build();

    private static List<Country> build() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            countries.add(Country.forRegion(region, util.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, Comparator.comparing(Country::getName));
        return Collections.unmodifiableList(countries);
    }

    static int indexOf(String code) {
        for (int i = 0; i < COUNTRIES.size(); i++) {
            if (COUNTRIES.get(i).getCode().equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Stand-in for com.lamudi.phonefield.Country of the android-phone-field library (not served):
 * one entry of the country list, its ISO code, display name and dialling code.
 */
package com.lamudi.phonefield;

import java.util.Locale;

public class Country {

    private final String mCode;
    private final String mName;
    private final int mDialCode;

    public Country(String code, String name, int dialCode) {
        mCode = code;
        mName = name;
        mDialCode = dialCode;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public int getDialCode() {
        return mDialCode;
    }

    public String getDisplayName() {
        return mName + " (+" + mDialCode + ")";
    }

    static Country forRegion(String region, int dialCode) {
        return new Country(region.toLowerCase(Locale.US),
                new Locale("", region).getDisplayCountry(Locale.ENGLISH), dialCode);
    }
}

/*
 * Stand-in for com.lamudi.phonefield.PhoneInputLayout of the android-phone-field library (not
 * served): a country spinner next to a TextInputLayout holding the number. The number rules
 * (validity, E.164 form, the country of a full number) come from libphonenumber.
 */
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneInputLayout extends LinearLayout {

    private final PhoneNumberUtil mUtil = PhoneNumberUtil.getInstance();
    private final Spinner mSpinner;
    private final TextInputLayout mTextInputLayout;
    private final EditText mEditText;

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        List<String> names = new ArrayList<>();
        for (Country country : Countries.COUNTRIES) {
            names.add(country.getDisplayName());
        }
        // Entries are text only, a name and dial code; the library's spinner shows each country's
        // flag.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextInputLayout = new TextInputLayout(context);
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mTextInputLayout.addView(mEditText);
        addView(mTextInputLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public void setDefaultCountry(String code) {
        int index = Countries.indexOf(code);
        if (index >= 0) {
            mSpinner.setSelection(index);
        }
    }

    /**
     * A number in full international form also selects its country.
     */
    public void setPhoneNumber(String phoneNumber) {
        Phonenumber.PhoneNumber parsed = parse(phoneNumber);
        if (parsed != null) {
            setDefaultCountry(mUtil.getRegionCodeForNumber(parsed));
        }
        mEditText.setText(phoneNumber);
    }

    /**
     * The E.164 form when the text parses as a number of the selected country (or carries its own
     * "+" code), otherwise the raw text.
     */
    public String getPhoneNumber() {
        Phonenumber.PhoneNumber parsed = parse(mEditText.getText().toString());
        if (parsed == null) {
            return mEditText.getText().toString();
        }
        return mUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber parsed = parse(mEditText.getText().toString());
        return parsed != null && mUtil.isValidNumber(parsed);
    }

    public void setError(String error) {
        mTextInputLayout.setErrorEnabled(error != null);
        mTextInputLayout.setError(error);
    }

    private Phonenumber.PhoneNumber parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        int position = mSpinner.getSelectedItemPosition();
        String region = position < 0 ? "ZZ" : Countries.COUNTRIES.get(position).getCode().toUpperCase(Locale.US);
        try {
            return mUtil.parse(text, region);
        } catch (NumberParseException e) {
            return null;
        }
    }
}

/*
 * Small stateless helpers for the UI: showing and hiding the soft keyboard, formatting names and
 * phone numbers, placing a call and opening a link in a browser.
 */
package com.calteto.radiofx_kernel.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calteto.radiofx_kernel.managers.PopupUtils;

import java.util.Locale;

public class Utils {

    public static void hideKeyboard(View view) {
        // A null view is ignored, as are a null activity or number in callPhone.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first so that this view is the one receiving the input.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Only the first character is uppercased, in the default locale, so "radio fx" becomes
        // "Radio fx". A null or empty string gives "".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Formats a number as the user reads it; "+" is added when the digits carry a country code. */
    public static String getPrettyPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = onlyDigits(phone);
        // More than ten digits are taken to include a country code and get a leading "+". Ten or
        // fewer are formatted as a US national number.
        String formatted = PhoneNumberUtils.formatNumber(digits.length() > 10 ? "+" + digits : digits, "US");
        // If formatNumber returns null because it cannot format the number, the original input is
        // returned unchanged.
        return formatted != null ? formatted : phone;
    }

    public static String onlyDigits(String text) {
        // Keeps only ASCII digits, so "(555) 12-34" becomes "5551234". A null input gives "".
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** Up to two initials, one from each of the first two words. */
    public static String getInitialsText(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            // The name is trimmed before splitting on runs of whitespace, so "  jazz  night show"
            // gives "jn" with case kept. An empty name gives "".
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2) {
                    initials.append(word.charAt(0));
                }
            }
        }
        return initials.toString();
    }

    public static String join(String separator, String[] parts) {
        // A null array gives "", and otherwise the parts are joined with the separator between
        // them.
        return parts == null ? "" : TextUtils.join(separator, parts);
    }

    public static void callPhone(Activity activity, String number) {
        if (activity == null || number == null) {
            return;
        }
        // ACTION_CALL dials at once and needs the CALL_PHONE permission. Without it, startActivity
        // throws a SecurityException.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void sendToBrowser(Context context, String url) {
        try {
            // If no app can open the URL, a popup is shown instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            PopupUtils.showNoBrowserPopup(context, url);
        }
    }
}

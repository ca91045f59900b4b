/*
 * Picks a .pls playlist's stream by scanning key=value lines for FileN keys.
 */
package com.calteto.radiofx_kernel.utils;

import java.util.Locale;

/**
 * A .pls playlist: the FileN entry with the lowest N.
 */
public class PlsParser extends StreamParser {

    public PlsParser(String url, Callback callback) {
        super(url, callback);
    }

    @Override
    protected String firstStream(String playlist) {
        String first = null;
        int firstIndex = Integer.MAX_VALUE;
        for (String line : playlist.split("\r?\n|\r")) {
            int eq = line.indexOf('=');
            // Lines without '=', or beginning with it, get an empty key and are skipped. Keys
            // compare case-insensitively, so "FILE2" matches.
            String key = eq > 0 ? line.substring(0, eq).trim().toLowerCase(Locale.US) : "";
            String value = eq > 0 ? line.substring(eq + 1).trim() : "";
            // At most nine digits keeps parseInt within int range, and entries with empty values
            // are ignored.
            if (key.matches("file\\d{1,9}") && !value.isEmpty()) {
                int index = Integer.parseInt(key.substring(4));
                // The lowest number wins whatever the order: File3 then File1 returns File1's
                // value. On a tie, the first one seen stays.
                if (index < firstIndex) {
                    firstIndex = index;
                    first = value;
                }
            }
        }
        return first;
    }
}

package com.calteto.radiofx_kernel.utils;

/**
 * An .m3u playlist: the first line that is neither blank nor a '#' comment/directive.
 */
public class M3uParser extends StreamParser {

    public M3uParser(String url, Callback callback) {
        super(url, callback);
    }

    @Override
    protected String firstStream(String playlist) {
        for (String line : playlist.split("\r?\n|\r")) {
            String entry = line.replace("\uFEFF", "").trim();
            if (!entry.isEmpty() && !entry.startsWith("#")) {
                return entry;
            }
        }
        return null;
    }
}

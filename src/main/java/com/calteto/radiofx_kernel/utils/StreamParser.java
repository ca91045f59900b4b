package com.calteto.radiofx_kernel.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Resolves a station's playlist link to the stream it names. The playlist is downloaded on a worker
 * thread; the callback is answered once, on the looper of the thread that asked (the main looper if
 * that thread has none), with the first stream URL or a failure.
 */
public abstract class StreamParser {
    private static final String TAG = "StreamParser";
    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_PLAYLIST_BYTES = 64 * 1024;

    public interface Callback {
        void onUrlParsed(String url);

        void failedToParseUrl();
    }

    private final String mUrl;
    private final Callback mCallback;

    protected StreamParser(String url, Callback callback) {
        mUrl = url;
        mCallback = callback;
    }

    public void getStreamFromStationUrl() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler answer = new Handler(looper);
        new Thread(() -> {
            String stream = null;
            try {
                String found = firstStream(download());
                if (found != null) {
                    stream = new URL(new URL(mUrl), found).toString();
                }
            } catch (IOException e) {
                Log.w(TAG, "Playlist not read: " + mUrl, e);
            }
            String result = stream;
            answer.post(() -> {
                if (result != null) {
                    mCallback.onUrlParsed(result);
                } else {
                    mCallback.failedToParseUrl();
                }
            });
        }, "playlist-parser").start();
    }

    /** The first stream entry of the playlist text, as written in it, or null if there is none. */
    protected abstract String firstStream(String playlist);

    private String download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; body.size() < MAX_PLAYLIST_BYTES && (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}

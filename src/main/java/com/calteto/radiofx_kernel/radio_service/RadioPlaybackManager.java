/*
 * Drives stream playback for the radio service and reports each status change back through
 * RadioPlayerCallback. play() sends playlist URLs (.m3u, .pls) through a parser, whose result
 * returns in onUrlParsed, and sends direct URLs straight to startMedia, which prepares the player
 * asynchronously. The package-level hooks onPlayerPrepared, onPlayerError, onPlayerCompletion and
 * updateMetadata receive the player's later events. mRadioStatus is the shared state that gates
 * these steps, and changeState pushes out each change. A Wi-Fi lock is held while media starts or
 * plays and is released on pause, stop or failure.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.calteto.radiofx_kernel.utils.Connectivity;
import com.calteto.radiofx_kernel.utils.M3uParser;
import com.calteto.radiofx_kernel.utils.PlsParser;
import com.calteto.radiofx_kernel.utils.StreamParser;

import java.io.IOException;

import smarttones.com.sdk.Log;
import smarttones.com.sdk.STTone;
import smarttones.com.sdk.player.STToneListener;

public class RadioPlaybackManager implements StreamParser.Callback, STToneListener {
    private static final String TAG = "RadioPlayer";
    private static final float VOLUME_NORMAL = 1.0f;
    private static final String M3U_EXTENSION = ".m3u";
    private static final String PLS_EXTENSION = ".pls";
    private final WifiManager.WifiLock wifiLock;
    /**
     * Starts at NONE and is never set back to NONE here. play, pause, onUrlParsed and
     * configMediaPlayer read it to choose what to do.
     */
    private RadioStatus mRadioStatus = RadioStatus.NONE;
    private RadioPlayerCallback mRadioPlayerCallback;
    private Context mContext;
    /**
     * Created lazily in createMediaPlayerIfNeeded and reused across stations. releaseMediaPlayer
     * sets it back to null.
     */
    private Player mediaPlayer;
    private boolean isFFMediaPlayerError;
    private String mCurrentStationUrl;
    /**
     * Counts the reports from setBadConnection. checkBadConnection reconnects and clears it.
     */
    private int mBadConnectionCounter = 0;

    RadioPlaybackManager(Context context) {
        mContext = context;
        WifiManager wifiManager = (WifiManager)
                mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // FULL mode keeps Wi-Fi awake while the screen is off. The lock is acquired in startMedia
        // and resume, and released in releaseResources; one release frees it however often it was
        // acquired.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "radio_fx");
        wifiLock.setReferenceCounted(false);
    }

    public void play(String streamUrl) {
        mCurrentStationUrl = streamUrl;
        // Playlists are told by the URL's path, without its query string: "a.pls?x=1" is a .pls.
        String path = streamUrl.split("\\?")[0];
        // The short path restarts through startMedia. It applies only to a non-playlist URL while
        // PAUSED with an existing player, and it re-prepares the stream rather than continuing it.
        if (mRadioStatus == RadioStatus.PAUSED && !path.endsWith(M3U_EXTENSION) && !path.endsWith(PLS_EXTENSION)
                && mediaPlayer != null) {
            startMedia(streamUrl);
        } else {
            StreamParser streamParser = null;

            if (path.endsWith(M3U_EXTENSION)) {
                streamParser = new M3uParser(streamUrl, this);
            }
            if (path.endsWith(PLS_EXTENSION)) {
                streamParser = new PlsParser(streamUrl, this);
            }



            // A URL with neither extension leaves streamParser null and is played directly.
            if (streamParser != null) {
                // CONNECTING until the parsed stream starts; a pause or stop meanwhile cancels it.
                mRadioStatus = RadioStatus.CONNECTING;
                streamParser.getStreamFromStationUrl();
            } else {
                startMedia(streamUrl);
            }
        }
    }

    // Whether the current connection is fast
    public boolean isConnectionFast() {
        return Connectivity.isConnectedFast(mContext);
    }

    // Reconnects once a bad connection has been recorded
    public void checkBadConnection() {
        // Any count of one or more triggers a single reconnect to the last URL and resets the
        // count. A later call with no new report does nothing.
        if (mBadConnectionCounter >= 1) {
            play(mCurrentStationUrl);
            mBadConnectionCounter = 0;
        }
    }

    // Increment bad connection counter
    public void setBadConnection() {
        mBadConnectionCounter++;
    }

    @Override
    public void onUrlParsed(String parsedUrl) {
        // The parser may call back from a worker thread. Player setup is posted to the main thread
        // so that it, and the notification update it triggers, run there, unless the user paused or
        // stopped while the playlist was read.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mRadioStatus == RadioStatus.CONNECTING) {
                startMedia(parsedUrl);
            }
        });
    }

    @Override
    public void failedToParseUrl() {
        mRadioStatus = RadioStatus.ERROR;
        releaseResources(true);
        changeState();
    }

    @Override
    public void onDetect(STTone tone) {
        Log.e("SmartTonesPlayer", "Tone detected: " + tone.toString());
    }

    @Override
    public void onError(Exception e) {
        Log.e("SmartTonesPlayer", e.getMessage());
        e.printStackTrace();
    }

    public boolean resume() {
        // With no active network, this restarts through play() rather than resuming the stale
        // player, and it still reports success. Before any station was played there is nothing to
        // restart.
        if (!hasInternetConnection() && mCurrentStationUrl != null) {
            play(mCurrentStationUrl);
            return true;
        } else if (mediaPlayer != null) {
            mediaPlayer.resume();
            wifiLock.acquire();
            mRadioStatus = RadioStatus.PLAYING;
            changeState();
            return true;
        }
        return false;
    }

    public void pause() {
        // The player is paused, and the Wi-Fi lock released, only when the status is PLAYING. The
        // status still becomes PAUSED in every case, so pausing while CONNECTING makes a pending
        // onUrlParsed skip starting.
        if (mRadioStatus == RadioStatus.PLAYING) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            releaseResources(false);
        }

        mRadioStatus = RadioStatus.PAUSED;
        changeState();
    }

    /**
     * No changeState call here, so callbacks are not told about STOPPED.
     */
    public void stop() {
        mRadioStatus = RadioStatus.STOPPED;
        releaseResources(true);
    }

    void setRadioPlayerCallback(RadioPlayerCallback callback) {
        this.mRadioPlayerCallback = callback;
    }

    void changeState() {
        // Every status announcement passes through here. Without a callback it does nothing.
        if (mRadioPlayerCallback != null) {
            mRadioPlayerCallback.onPlaybackStatusChanged(mRadioStatus);
        }
    }

    boolean hasInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        // A network that is still connecting counts as available, so resume() does not restart in
        // that case.
        return activeNetwork.isConnectedOrConnecting();
    }

    void noInternetChangeState() {
        // Sets ERROR without releasing the player or the Wi-Fi lock.
        mRadioStatus = RadioStatus.ERROR;
        changeState();
    }

    void onPlayerCompletion() {
        if (mRadioPlayerCallback == null) return;
        mRadioPlayerCallback.onCompletion();
    }

    /**
     * Arrives once the prepareAsync from startMedia completes. Playback actually starts in
     * configMediaPlayer.
     */
    void onPlayerPrepared() {
        configMediaPlayer();
    }

    /**
     * The steps run in order: stop any old player, announce STOPPED, reuse or create the player,
     * announce CONNECTING, then prepare asynchronously. The Wi-Fi lock is taken only after
     * setDataSource succeeds. An IOException reports its message through onError while the status
     * stays CONNECTING.
     */
    private boolean startMedia(String streamUrl) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        mRadioStatus = RadioStatus.STOPPED;
        changeState();
        try {
            createMediaPlayerIfNeeded(streamUrl.toLowerCase().endsWith(".nsv"));
            mRadioStatus = RadioStatus.CONNECTING;
            changeState();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(streamUrl);
            mediaPlayer.prepareAsync();
            wifiLock.acquire();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (mRadioPlayerCallback != null) {
                mRadioPlayerCallback.onError(e.getMessage());
            }
            return false;
        }
    }

    /**
     * An existing player is reset rather than replaced, so one instance serves successive streams
     * until releaseMediaPlayer drops it.
     */
    private void createMediaPlayerIfNeeded(boolean isFFPlayer) {
        if (mediaPlayer == null) {
            mediaPlayer = new ExoMediaPlayer(mContext, this);
            mediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
            isFFMediaPlayerError = false;
        } else {
            mediaPlayer.reset();
        }
    }

    private void configMediaPlayer() {
        // If already PLAYING, pause() runs first and announces PAUSED. The start below then sets
        // full volume and announces PLAYING.
        if (mRadioStatus == RadioStatus.PLAYING) {
            pause();
        }
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL);
            mediaPlayer.start();
            mRadioStatus = RadioStatus.PLAYING;
            changeState();
        }
    }

    private void releaseResources(boolean releasePlayer) {
        // Passing false keeps the player so resume() can continue it. The Wi-Fi lock is released
        // either way.
        if (releasePlayer) {
            releaseMediaPlayer();
        }
        releaseWifiLock();
    }

    private void releaseWifiLock() {
        if (!wifiLock.isHeld()) return;
        wifiLock.release();
    }

    private void releaseMediaPlayer() {
        // Reset comes before release, and the field is then nulled so that
        // createMediaPlayerIfNeeded builds a fresh player next time.
        if (mediaPlayer == null) return;
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    void onPlayerError(Player player, int what, int extra) {
        // Both branches drop the player first. An FFMediaPlayer error retries the current URL
        // through play(), which creates a new player. Any other player's error ends in ERROR and
        // logs both codes.
        releaseResources(true);
        if (player instanceof FFMediaPlayer) {
            isFFMediaPlayerError = true;
            play(mCurrentStationUrl);
        } else {
            mRadioStatus = RadioStatus.ERROR;
            changeState();
            android.util.Log.e(TAG, "Media player Error\nWhat: " + what + "\n" +
                    "Extras: " + extra);
        }
    }

    void updateMetadata(Metadata.Entry entry) {
        // Only ICY stream info is forwarded. Its title goes to the callback, which RadioService
        // rebroadcasts.
        if (entry instanceof IcyInfo) {
            String metaData = ((IcyInfo) entry).title;
            mRadioPlayerCallback.onMetadataUpdated(metaData);
        }
    }

    /**
     * RadioService implements this. onPlaybackStatusChanged receives each change sent through
     * changeState, and onError receives the IOException message from startMedia.
     */
    interface RadioPlayerCallback {
        void onPlaybackStatusChanged(RadioStatus radioStatus);

        void onCompletion();

        void onError(String error);

        void onMetadataUpdated(String metaData);


    }
}

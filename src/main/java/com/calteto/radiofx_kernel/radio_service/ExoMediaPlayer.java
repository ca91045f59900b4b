/*
 * Adapts a SimpleExoPlayer to Player so RadioPlaybackManager can drive a stream with
 * MediaPlayer-style calls. setDataSource builds an HTTP progressive source, prepareAsync prepares
 * it paused, and start and pause only flip playWhenReady. Listener callbacks on this object turn
 * state changes, errors and metadata into calls on the manager. After release() the player field
 * is null, and only isPlaying and release check for that.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays a progressive HTTP radio stream with ExoPlayer behind the MediaPlayer-like Player calls.
 * It stays paused after preparing until start(); prepared, error and completion go back to the
 * manager, and every in-stream (ICY) metadata entry goes to updateMetadata. Must be used on the
 * thread that created it.
 */
public class ExoMediaPlayer implements Player, com.google.android.exoplayer2.Player.Listener {
    private static final String TAG = "ExoMediaPlayer";

    /**
     * Application context, so no caller's Activity or Service is retained; it also supplies the
     * package name for the user agent.
     */
    private final Context mContext;
    private final RadioPlaybackManager mRadioPlaybackManager;
    private SimpleExoPlayer mExoPlayer;
    private String mDataSource;
    /**
     * True from prepareAsync until the first READY, an error or stop(); READY reached again after
     * rebuffering therefore doesn't report a second preparation.
     */
    private boolean mPreparing;

    ExoMediaPlayer(Context context, RadioPlaybackManager radioPlaybackManager) {
        mContext = context.getApplicationContext();
        mRadioPlaybackManager = radioPlaybackManager;
        mExoPlayer = new SimpleExoPlayer.Builder(mContext).build();
        mExoPlayer.addListener(this);
    }

    /** Whether playback is wanted: true from start() until pause(), also while rebuffering. */
    @Override
    public boolean isPlaying() {
        return mExoPlayer != null && mExoPlayer.getPlayWhenReady();
    }

    /**
     * The legacy stream type maps to usage and content type, e.g. STREAM_MUSIC gives USAGE_MEDIA
     * with CONTENT_TYPE_MUSIC.
     */
    @Override
    public void setAudioStreamType(int streamType) {
        // Audio focus stays with RadioService, so ExoPlayer must not handle it too.
        mExoPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(Util.getAudioUsageForStreamType(streamType))
                .setContentType(Util.getAudioContentTypeForStreamType(streamType))
                .build(), false);
    }

    /**
     * Both arguments are ignored: WAKE_MODE_NETWORK holds a wake lock and a Wi-Fi lock while
     * playing, which a streamed source needs with the screen off.
     */
    @Override
    public void setWakeMode(Context context, int mode) {
        mExoPlayer.setWakeMode(C.WAKE_MODE_NETWORK);
    }

    @Override
    public void setDataSource(String path) {
        mDataSource = path;
        // Cross-protocol redirects are allowed so a stream URL that redirects between http and
        // https still opens; DefaultHttpDataSource refuses such hops otherwise.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(mContext, mContext.getPackageName()))
                .setAllowCrossProtocolRedirects(true);
        mExoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(http)
                .createMediaSource(MediaItem.fromUri(Uri.parse(path))));
    }

    @Override
    public void prepareAsync() {
        mPreparing = true;
        // Paused first, so preparing only buffers and playback waits for start(), as with
        // MediaPlayer.
        mExoPlayer.setPlayWhenReady(false);
        mExoPlayer.prepare();
    }

    @Override
    public void start() {
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has one gain, so the two channel volumes are averaged: (1.0 + 0.5) / 2 = 0.75.
        mExoPlayer.setVolume((leftVolume + rightVolume) / 2);
    }

    @Override
    public void stop() {
        // Cleared first so a stop during preparation is not followed by onPlayerPrepared.
        mPreparing = false;
        mExoPlayer.stop();
    }

    @Override
    public void reset() {
        stop();
        // The source is dropped too, so the next use needs setDataSource before prepareAsync.
        mExoPlayer.clearMediaItems();
        mDataSource = null;
    }

    @Override
    public void release() {
        if (mExoPlayer != null) {
            // The listener is removed first so no callback reaches the manager during or after
            // release.
            mExoPlayer.removeListener(this);
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == com.google.android.exoplayer2.Player.STATE_READY && mPreparing) {
            mPreparing = false;
            mRadioPlaybackManager.onPlayerPrepared();
        } else if (state == com.google.android.exoplayer2.Player.STATE_ENDED) {
            mRadioPlaybackManager.onPlayerCompletion();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.w(TAG, "Stream failed: " + mDataSource, error);
        mPreparing = false;
        // error.type is passed as MediaPlayer's what argument with extra 0, e.g. TYPE_SOURCE (0)
        // for an HTTP or network failure.
        mRadioPlaybackManager.onPlayerError(this, error.type, 0);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // Each entry reaches the manager separately and in order.
        for (int i = 0; i < metadata.length(); i++) {
            mRadioPlaybackManager.updateMetadata(metadata.get(i));
        }
    }
}

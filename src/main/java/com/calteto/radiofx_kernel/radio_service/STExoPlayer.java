/*
 * Adapts a SimpleSTPlayer to the app's Player interface and reports playback events back to a
 * RadioPlaybackManager. Control calls such as start, pause, resume, stop, volume and release go
 * straight through to the wrapped player. The wrapper also registers itself as that player's event
 * listener. Player errors and the ended state are turned into onError and onCompletion, which call
 * the manager. Setting a data source reports the player as prepared immediately.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

import smarttones.com.sdk.player.STToneListener;
import smarttones.com.sdk.player.SimpleSTPlayer;

public class STExoPlayer implements Player, com.google.android.exoplayer2.Player.EventListener {

    private SimpleSTPlayer exoPlayer;

    private RadioPlaybackManager radioPlaybackManager;

    /**
     * Rejects a null manager up front because every callback dereferences it. Registering this
     * object as a listener is what makes onPlayerError and onPlayerStateChanged fire.
     */
    STExoPlayer(RadioPlaybackManager radioPlaybackManager, Context context, Integer stationId, STToneListener listener, boolean adrd) {
        if (radioPlaybackManager == null) {
            throw new IllegalArgumentException("RadioPlaybackManager cannot be null");
        }
        this.radioPlaybackManager = radioPlaybackManager;

        exoPlayer = new SimpleSTPlayer(context, stationId, listener, adrd);
        exoPlayer.addListener(this);
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    @Override
    public void setAudioStreamType(int streamType) {

    }

    @Override
    public void setWakeMode(Context context, int mode) {

    }

    /**
     * Tells the manager the player is prepared as soon as the source is set, without waiting for
     * any readiness event. Callers therefore get onPlayerPrepared synchronously, on the calling
     * thread, before this method returns.
     */
    @Override
    public void setDataSource(String dataSource) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        exoPlayer.setDataSource(dataSource);
        onPrepared(this);
    }

    @Override
    public void pause() {
        exoPlayer.pause();
    }

    @Override
    public void start() {
        exoPlayer.start();
    }

    @Override
    public void resume() {
        exoPlayer.resume();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        exoPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Does nothing; preparation is signalled from setDataSource instead.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {

    }

    @Override
    public void release() {
        exoPlayer.release();
    }

    @Override
    public void reset() {

    }

    @Override
    public void stop() {
        exoPlayer.stop();
    }

    public void onPrepared(STExoPlayer mp) {
        radioPlaybackManager.onPlayerPrepared();
    }

    /**
     * Returns true and forwards this wrapper rather than the mp argument to the manager.
     */
    public boolean onError(STExoPlayer mp, int what, int extra) {
        radioPlaybackManager.onPlayerError(this, what, extra);
        return true;
    }

    public void onCompletion(STExoPlayer mp) {
        radioPlaybackManager.onPlayerCompletion();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Passes the error's type as both the what and extra codes, so the manager cannot tell them
     * apart.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        onError(this, error.type, error.type);
    }

    /**
     * Only the ended state is acted on; buffering, ready and idle transitions are ignored whatever
     * playWhenReady is.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == com.google.android.exoplayer2.Player.STATE_ENDED) {
            onCompletion(this);
        }
    }
}

/*
 * Lists the MediaPlayer-shaped calls the manager makes; ExoMediaPlayer expects setDataSource, then
 * prepareAsync, then start, with pause and resume toggling, reset clearing the source and release
 * ending all use.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.content.Context;

import java.io.IOException;

/**
 * The stream player RadioPlaybackManager drives, in android.media.MediaPlayer's terms.
 */
public interface Player {
    boolean isPlaying();

    void setAudioStreamType(int streamType);

    void setWakeMode(Context context, int mode);

    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void pause();

    void start();

    void resume();

    void setVolume(float leftVolume, float rightVolume);

    void prepareAsync() throws IllegalStateException;

    void release();

    void reset();

    void stop();
}

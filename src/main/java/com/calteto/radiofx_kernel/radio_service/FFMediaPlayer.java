package com.calteto.radiofx_kernel.radio_service;

/**
 * The FFmpeg-decoding player for streams ExoPlayer can't open (such as .nsv). No FFmpeg build ships
 * with the app, so there is no implementation; RadioPlaybackManager only tests for this type.
 */
public abstract class FFMediaPlayer implements Player {
}

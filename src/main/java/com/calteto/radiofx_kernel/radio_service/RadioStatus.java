package com.calteto.radiofx_kernel.radio_service;

/**
 * States of RadioPlaybackManager's player.
 */
public enum RadioStatus {
    NONE,
    CONNECTING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR
}

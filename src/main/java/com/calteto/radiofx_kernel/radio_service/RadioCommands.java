package com.calteto.radiofx_kernel.radio_service;

/**
 * Commands the screens send to RadioService, as Message.what = ordinal().
 */
public enum RadioCommands {
    UPDATE_STATE,
    PLAY,
    PAUSE,
    RESUME
}

package com.calteto.radiofx_kernel.utils;

/**
 * Stream titles reach the app in-stream, through the player (RadioService's "metadata_action"
 * broadcast), so no separate ICY reader runs and there is nothing to stop.
 */
public final class IcyMetadataParser {

    private IcyMetadataParser() {
    }

    public static void stopRetrieving() {
    }
}

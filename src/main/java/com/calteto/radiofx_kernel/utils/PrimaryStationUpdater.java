package com.calteto.radiofx_kernel.utils;

/**
 * Redraws the primary-station card once the station is known.
 */
public interface PrimaryStationUpdater {

    void updatePrimaryStation(String stationId);
}

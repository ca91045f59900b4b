package com.calteto.radiofx_kernel;

import android.app.Application;

/**
 * The application class: the host configuration the kernel reads (its package, share link and
 * station group).
 */
public class LibCore extends Application {

    private static LibCore core;

    public static LibCore getCore() {
        return core;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        core = this;
    }

    public String getAppId() {
        return getPackageName();
    }

    public String getShareLink() {
        return getString(R.string.share_link);
    }

    public String getStationGroup() {
        return getString(R.string.station_group);
    }
}

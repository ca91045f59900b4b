package com.calteto.radiofx_kernel;

import android.app.Application;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import io.realm.Realm;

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
        Realm.init(this);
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

    /** The host's switch board; another host overrides this. */
    public GlobalAppToggle getGlobalAppToggle() {
        return new GlobalAppToggle(this);
    }
}

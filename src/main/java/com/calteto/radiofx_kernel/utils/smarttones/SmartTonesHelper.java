package com.calteto.radiofx_kernel.utils.smarttones;

import android.app.Activity;

/**
 * Holds the home activity that SmartTones offers are shown over, from its creation until
 * clearActivity().
 */
public class SmartTonesHelper {
    private static SmartTonesHelper sInstance;

    private Activity mActivity;

    private SmartTonesHelper() {
    }

    public static synchronized SmartTonesHelper getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new SmartTonesHelper();
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    public static synchronized void clearActivity() {
        if (sInstance != null) {
            sInstance.mActivity = null;
        }
    }
}

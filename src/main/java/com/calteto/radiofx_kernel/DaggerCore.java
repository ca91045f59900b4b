package com.calteto.radiofx_kernel;

/**
 * Holds the injection component, created on first use.
 */
public final class DaggerCore {

    private static CoreComponent sComponent;

    private DaggerCore() {
    }

    public static synchronized CoreComponent getComponent() {
        if (sComponent == null) {
            sComponent = DaggerCoreComponent.create();
        }
        return sComponent;
    }
}

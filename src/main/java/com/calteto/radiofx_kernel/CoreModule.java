package com.calteto.radiofx_kernel;

import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import dagger.Module;
import dagger.Provides;

/**
 * The toggle comes from the running host (LibCore or a subclass of it), asked at each injection.
 */
@Module
public class CoreModule {

    @Provides
    GlobalAppToggle provideGlobalAppToggle() {
        return LibCore.getCore().getGlobalAppToggle();
    }
}

/*
 * Declares which activities, fragments and the radio service receive injection. Each inject method
 * fills the @Inject fields of the object passed in, using the providers of CoreModule. Dagger
 * generates DaggerCoreComponent from this interface, and DaggerCore creates it once and hands it
 * out.
 */
package com.calteto.radiofx_kernel;

import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.activities.SmartTonesWebView;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.PhoneVerifyFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.UserTempPasswordFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.HomeFragment;

import dagger.Component;

@Component(modules = CoreModule.class)
public interface CoreComponent {

    /**
     * Dagger matches on the declared parameter type. A subclass passed here gets only the fields
     * this class declares, so a new screen that needs injection needs its own method.
     */
    void inject(LoadingActivity activity);

    void inject(MainActivity activity);

    void inject(AuthActivity activity);

    void inject(SmartTonesWebView activity);

    void inject(SingleMainActivity activity);

    void inject(NowPlayingActivity activity);

    void inject(PhoneVerifyFragment fragment);

    void inject(UserTempPasswordFragment fragment);

    void inject(HomeFragment fragment);

    void inject(UserListFragment fragment);

    void inject(RadioService service);
}

/*
 * Answers each feature question by reading a bool resource at call time, with nothing cached. The
 * value comes from the merged resources of the app that bundles this library, where an app
 * resource of the same name replaces the library's. The getters are public and non-final, so a
 * subclass can replace single answers.
 */
package com.calteto.radiofx_kernel.toggles;

import android.content.Context;
import android.content.res.Resources;

import com.calteto.radiofx_kernel.R;

/**
 * The host's switch board. Each value is a bool resource; another host overrides the getters
 * in the toggle its LibCore hands out.
 */
public class GlobalAppToggle {

    private final Resources mResources;

    public GlobalAppToggle(Context context) {
        // Only the Resources are kept, not the context.
        mResources = context.getResources();
    }

    /**
     * getBoolean throws Resources.NotFoundException if the id is missing or is not a bool.
     */
    private boolean value(int boolRes) {
        return mResources.getBoolean(boolRes);
    }

    /**
     * Each getter reads its own resource; nothing here stops the single-station and aggregator
     * switches from being true together.
     */
    public boolean isSingleStation() { return value(R.bool.toggle_single_station); }
    public boolean isAgregator() { return value(R.bool.toggle_aggregator); }
    public boolean isLoadingSplash() { return value(R.bool.toggle_loading_splash); }

    public boolean isFavTabEnabled() { return value(R.bool.toggle_fav_tab); }
    public boolean isInternationallyTabEnabled() { return value(R.bool.toggle_international_tab); }

    public boolean isSocialMenuItemEnabled() { return value(R.bool.toggle_social_menu_item); }
    public boolean isAutoPlayMenuItemEnabled() { return value(R.bool.toggle_auto_play_menu_item); }
    public boolean isFollowMenuItemEnabled() { return value(R.bool.toggle_follow_menu_item); }

    public boolean isChatEnabled() { return value(R.bool.toggle_chat); }
    public boolean isCalendarEnabled() { return value(R.bool.toggle_calendar); }
    /**
     * The wine calendar has its own switch, independent of isCalendarEnabled.
     */
    public boolean isWineCalendarEnabled() { return value(R.bool.toggle_wine_calendar); }
    public boolean isPhoneEnabled() { return value(R.bool.toggle_phone); }
    public boolean isInfoEnabled() { return value(R.bool.toggle_info); }
    public boolean isFacebookEnabled() { return value(R.bool.toggle_facebook); }
    public boolean isTwitterEnabled() { return value(R.bool.toggle_twitter); }
    public boolean isInstagramEnabled() { return value(R.bool.toggle_instagram); }
    public boolean isPodcastsEnabled() { return value(R.bool.toggle_podcasts); }
    public boolean isWeatherEnabled() { return value(R.bool.toggle_weather); }
    public boolean isRadioEnabled() { return value(R.bool.toggle_radio); }
    public boolean isNewsEnabled() { return value(R.bool.toggle_news); }
    public boolean isSoundCloudEnabled() { return value(R.bool.toggle_sound_cloud); }
    public boolean isFeedbackEnabled() { return value(R.bool.toggle_feedback); }
    public boolean isGlobeEnabled() { return value(R.bool.toggle_globe); }
    public boolean isShopEnabled() { return value(R.bool.toggle_shop); }
    public boolean isWomanEnabled() { return value(R.bool.toggle_woman); }
}

/*
 * Pages through a list of banner images, one fragment per entry. getItem turns the entry at a
 * position into text with String.valueOf, so a null entry becomes the text "null". It passes that
 * text to BannerFragment, which keeps it in its arguments bundle and loads it with Glide into a
 * center-cropped ImageView when its view is created. This is a state-saving pager with the
 * resume-only-current behavior, so only the page on screen is resumed.
 */
package com.calteto.radiofx_kernel.ui.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;

import java.util.ArrayList;

/**
 * One page per station banner (an image URL).
 */
public class BannersViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held as given, not copied, so getCount always reflects the caller's list as it is now.
     */
    private final ArrayList<?> mBanners;

    public BannersViewPagerAdapter(FragmentManager fragmentManager, ArrayList<?> banners) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mBanners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        return BannerFragment.newInstance(String.valueOf(mBanners.get(position)));
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    public static class BannerFragment extends Fragment {
        private static final String ARG_URL = "banner_url";

        static BannerFragment newInstance(String url) {
            BannerFragment fragment = new BannerFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView banner = new ImageView(inflater.getContext());
            banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            banner.setContentDescription(getString(R.string.playback_banner));
            // The address is read back from the arguments, so a page rebuilt by the pager still
            // knows what to load.
            Glide.with(this).load(getArguments().getString(ARG_URL)).into(banner);
            return banner;
        }
    }
}

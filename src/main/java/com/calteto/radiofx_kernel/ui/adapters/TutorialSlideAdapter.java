/*
 * Gives the tutorial pager a fixed PAGE_COUNT of pages, each a TutorialPageFragment built from its
 * position, with only the current page resumed.
 */
package com.calteto.radiofx_kernel.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calteto.radiofx_kernel.ui.fragments.tutorial.TutorialPageFragment;

public class TutorialSlideAdapter extends FragmentPagerAdapter {

    public TutorialSlideAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TutorialPageFragment.PAGE_COUNT;
    }
}

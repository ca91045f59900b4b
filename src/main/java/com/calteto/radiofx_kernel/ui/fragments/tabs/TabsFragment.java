/*
 * Builds the home screen's tab pager from the host's toggles and maps between a tab's fixed index
 * and its pager position. onViewCreated fills two parallel lists of fixed indexes and title
 * resources, then hands them to a pager adapter that reads them for page count, titles and page
 * creation. selectTab and getSelectedTab translate through the same list, so a switched-off tab
 * shifts positions but never indexes. Once the pager is set up, the activity's shared view model
 * is told the tabs exist.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.vm.MainActivityViewModel;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's tabs. Each tab has a fixed index, the one the drawer and selectTab use:
 * station directory 0 all stations, 1 favorites, 2 browse, 3 international, 4 wallet;
 * single station 0 player (accessible player when that preference is on), 1 browse, 2 wallet.
 * Tabs switched off by the host's toggles are left out.
 */
public class TabsFragment extends Fragment {

    /**
     * Passed to UserListFragment to choose which station list a directory tab shows.
     */
    public enum StationType {
        ALL_STATIONS,
        FAVORITE_STATIONS,
        INTERNATIONAL,
        SEARCH
    }

    /**
     * Argument key for the fixed tab index to open first; it is not a pager position.
     */
    private static final String ARG_SELECTED_TAB = "selected_tab";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Fixed index of each tab, ordered by pager position; for example, with favorites off and
     * international on it holds [0, 2, 3, 4].
     */
    private final List<Integer> mTabIndexes = new ArrayList<>();
    /**
     * Title string resource for each tab, at the same position as its index in mTabIndexes.
     */
    private final List<Integer> mTabTitles = new ArrayList<>();
    /**
     * Kept from onViewCreated so createPage builds pages for the same mode the lists were built
     * for.
     */
    private boolean mIsSingleStation;

    /**
     * An index whose tab is switched off is ignored by selectTab, so the pager stays on its first
     * page.
     */
    public static TabsFragment newInstance(int selectedTab) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SELECTED_TAB, selectedTab);
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = view.findViewById(R.id.tabLayout);
        mViewPager = view.findViewById(R.id.tabs_pager);

        GlobalAppToggle toggle = LibCore.getCore().getGlobalAppToggle();
        mIsSingleStation = toggle.isSingleStation();
        // The fragment instance and its final lists outlive its view, so without clearing, a
        // recreated view would append every tab a second time.
        mTabIndexes.clear();
        mTabTitles.clear();
        if (mIsSingleStation) {
            addTab(0, R.string.tab_home);
            addTab(1, R.string.tab_browse);
            addTab(2, R.string.tab_wallet);
        } else {
            addTab(0, R.string.tab_stations);
            if (toggle.isFavTabEnabled()) {
                addTab(1, R.string.tab_favorites);
            }
            addTab(2, R.string.tab_browse);
            if (toggle.isInternationallyTabEnabled()) {
                addTab(3, R.string.tab_international);
            }
            addTab(4, R.string.tab_wallet);
        }

        // The lists must be filled before this, because getCount reads them; the child manager
        // makes the pages belong to this fragment.
        mViewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
        // Creates one tab per adapter page, with getPageTitle as its label.
        mTabLayout.setupWithViewPager(mViewPager);
        // With no arguments or no key, the first tab (index 0) is opened.
        int selectedTab = getArguments() != null ? getArguments().getInt(ARG_SELECTED_TAB, 0) : 0;
        // An index missing from the lists is ignored here too.
        selectTab(selectedTab);

        // Set only once the pager exists, so an observer that reacts by calling selectTab finds
        // mViewPager ready.
        new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class)
                .getIsTabsAddedLiveData().setValue(true);
    }

    /**
     * Shows the tab with this fixed index; an index whose tab is switched off is ignored.
     */
    public void selectTab(int tabIndex) {
        // The int is boxed and indexOf compares by value; with [0, 2, 3, 4], index 3 gives
        // position 2, and index 1 gives -1.
        int position = mTabIndexes.indexOf(tabIndex);
        if (mViewPager != null && position >= 0) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Returns -1 before the view exists; otherwise it turns the position back into a fixed index,
     * so position 1 of [0, 2, 3, 4] reports 2.
     */
    public int getSelectedTab() {
        return mViewPager == null ? -1 : mTabIndexes.get(mViewPager.getCurrentItem());
    }

    private void addTab(int index, int title) {
        mTabIndexes.add(index);
        mTabTitles.add(title);
    }

    /**
     * Keyed by fixed index, not position, so a skipped tab never shifts which page a later tab
     * gets; the default branches cover wallet (2 in single-station mode, 4 otherwise).
     */
    private Fragment createPage(int tabIndex) {
        if (mIsSingleStation) {
            switch (tabIndex) {
                case 0:
                    // Read only when the page is created; FragmentPagerAdapter reuses a page it
                    // already made, so a changed preference shows once the page is created anew.
                    boolean accessible = PreferencesManager.getSharedPreferences(getContext())
                            .getBoolean("accessibility preference", false);
                    return accessible ? new AccHomeFragment() : new HomeFragment();
                case 1:
                    return new BrowseFragment();
                default:
                    return new WalletFragment();
            }
        }
        switch (tabIndex) {
            case 0:
                return UserListFragment.getInstanceTabsFragment(StationType.ALL_STATIONS);
            case 1:
                return UserListFragment.getInstanceTabsFragment(StationType.FAVORITE_STATIONS);
            case 2:
                return new BrowseFragment();
            case 3:
                return UserListFragment.getInstanceTabsFragment(StationType.INTERNATIONAL);
            default:
                return new WalletFragment();
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches RESUMED; the
     * other created pages stop at STARTED.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Converts the pager position to the fixed index that createPage expects.
            return createPage(mTabIndexes.get(position));
        }

        @Override
        public int getCount() {
            return mTabIndexes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the stored resource id, which needs the fragment to be attached.
            return getString(mTabTitles.get(position));
        }
    }

    /**
     * The SmartTones wallet tab: offers the SDK detects would be kept here; without the SDK it
     * says the wallet is empty.
     */
    public static class WalletFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_wallet, container, false);
        }
    }
}

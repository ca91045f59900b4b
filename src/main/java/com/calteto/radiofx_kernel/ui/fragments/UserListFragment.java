/*
 * Shows one tab of radio stations (all stations, international, search or favorites), picked by
 * the station type in the fragment's arguments. The presenter hands data in through showResults
 * for network lists, setDatabaseResults for live Realm results, or onError, which falls back to
 * the last Realm results. The fragment then builds either a flat adapter or a sectioned adapter
 * that groups stations by country. The all-stations tab pages its list locally, 20 at a time, and
 * shows a primary-station card read from shared preferences. Plays and icon taps go to the host
 * activity through FragmentInteractionListener, which onAttach requires. The international tab
 * keeps its section state in two shared maps that onResume clears and parseSectionedResults
 * rebuilds.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.adapters.DividerItemDecoration;
import com.calteto.radiofx_kernel.ui.adapters.userlist.UserListAdapter;
import com.calteto.radiofx_kernel.ui.adapters.userlist.UserListSectionedAdapter;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment.StationType;
import com.calteto.radiofx_kernel.ui.presenters.UserListPresenter;
import com.calteto.radiofx_kernel.ui.views.UserListView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import com.calteto.radiofx_kernel.utils.PrimaryStationUpdater;
import com.calteto.radiofx_kernel.utils.Utils;

import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Listens to Realm changes only for the favorites tab, and implements PrimaryStationUpdater so the
 * primary-station card can be redrawn through updatePrimaryStation.
 */
public class UserListFragment extends BaseFragment<UserListPresenter> implements UserListView,
        RealmChangeListener<RealmResults<UsersMetadata>>, PrimaryStationUpdater {

    private static final String TAG = "UserListFragment";

    /**
     * Shared-preferences key that holds the id of the chosen primary station, read in onBindViews
     * to choose between the prompt and the card.
     */
    public static final String PRIMARY_STATION = "primary_station";
    public static final int LIMIT = 100;
    @BindView(R.id.discover_tv)
    TextView mDiscoverTV;
    @BindView(R.id.primary_station_tv)
    TextView mPrimaryStationTV;
    @BindView(R.id.primary_station_card)
    FrameLayout mPrimaryStationCard;
    @BindView(R.id.choose_primary_station_tv)
    TextView mChoosePrimaryStationTV;
    @BindView(R.id.find_primary_explanation)
    LinearLayout mFindPrimaryTextExplanation;
    @BindView(R.id.fragment_global_search_view)
    SearchView mSearchPrimarySV;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_tv)
    TextView mEmptyView;
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    /**
     * Section index to country name, created only for the international tab; parseSectionedResults
     * rebuilds it in step with mSectionedStationsMap, so index i always names the country of list
     * i.
     */
    private Map<Integer, String> mSectionHeaders;
    private UserListSectionedAdapter mInternationalAdapter;
    private UserListAdapter mUserListAdapter;
    private RealmResults<UsersMetadata> mRealmResults;
    private FragmentInteractionListener mFragmentInteractionListener;
    private StationType mStationType;
    /**
     * True when the fragment was opened to pick a primary station; it is passed to the adapter and
     * changes the search tab's header.
     */
    private boolean mChoosePrimaryStation;
    /**
     * Tap debounce flag: set when a station starts playing and reset by a Handler four seconds
     * later.
     */
    private boolean mLoadingResources;
    /**
     * Number of 20-station pages already shown on the all-stations tab; the load-more callback
     * multiplies it by the page size to find where the next page ends.
     */
    private int mCount = 0;
    /**
     * Positions into the full station list in display order; built once from the data, then reused
     * by every page load.
     */
    private ArrayList<Integer> mStationIndexes = new ArrayList<Integer>();

    /**
     * Makes onResume request the full station list only once for each fragment instance.
     */
    private boolean mFetchedAll = false;

    /**
     * Section index to stations of that section's country, filled together with mSectionHeaders.
     */
    private Map<Integer, List<UsersMetadata>> mSectionedStationsMap = new HashMap<Integer, List<UsersMetadata>>();

    /**
     * The choose_primary_station flag is not stored here, so onCreate reads it as false.
     */
    public static UserListFragment getInstanceTabsFragment(StationType type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("station_type", type);
        UserListFragment fragment = new UserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the other factory, but also stores whether the list is used to choose a primary
     * station.
     */
    public static UserListFragment getInstanceTabsFragment(StationType type, boolean choosePrimaryStation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("station_type", type);
        bundle.putBoolean("choose_primary_station", choosePrimaryStation);
        UserListFragment fragment = new UserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection and argument reading come before super.onCreate; createPresenter reads both
        // mGlobalAppToggle and mStationType.
        DaggerCore.getComponent().inject(this);

        Bundle bundle = getArguments();
        // getArguments is read without a null check, so the fragment must be created through one
        // of the factories above.
        mStationType = (StationType) bundle.getSerializable("station_type");

        // Only the international tab uses section headers; the null check keeps an existing map if
        // onCreate runs again on the same instance.
        if (mStationType == StationType.INTERNATIONAL && mSectionHeaders == null) {
            mSectionHeaders = new HashMap<>();
        }

        mChoosePrimaryStation = bundle.getBoolean("choose_primary_station", false);

        super.onCreate(savedInstanceState);

        // Emptying the index list makes the next showAllStationsResult call rebuild it from fresh
        // data.
        mStationIndexes.clear();

    }

    @NonNull
    @Override
    protected UserListPresenter createPresenter() {
        // The presenter starts with an empty search term and the single-station flag from the app
        // toggle.
        return new UserListPresenter(getContext(), mStationType, "", mGlobalAppToggle.isSingleStation());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail with
        // IllegalStateException, so later code can rely on it while attached.
        if (context instanceof FragmentInteractionListener) {
            mFragmentInteractionListener = (FragmentInteractionListener) context;
        } else {
            throw new IllegalStateException("Calling activity must implement OnFragmentIteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set before the fetch, so any later resume skips the request even if this
        // first one fails; offset 0 asks for the list from the start.
        if (mStationType == StationType.ALL_STATIONS && !mFetchedAll) {
            mFetchedAll = true;
            getPresenter().fetchAllUsers(getContext(), 0);

        }


        // The activity's search bar is made visible again on every resume of any tab.
        getActivity().findViewById(R.id.search_bar_container).setVisibility(View.VISIBLE);

        if (mStationType == StationType.SEARCH) {
            Utils.showKeyboard(fragmentView);
        } else if (mStationType == StationType.INTERNATIONAL) {
            // Clearing both maps makes the next parseSectionedResults start from empty sections
            // instead of merging new data into the sections built before the pause.
            mSectionHeaders.clear();
            mSectionedStationsMap.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mStationType == StationType.SEARCH) {
            Utils.hideKeyboard(fragmentView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks check this field for null, so late clicks or results after detach do not reach
        // the old activity.
        mFragmentInteractionListener = null;
    }

    @Override
    protected void onBindViews() {
        setUpRecyclerView();

        // The all-stations tab shows its heading plus either a prompt to choose a primary station
        // or the primary card itself.
        if (mStationType.equals(StationType.ALL_STATIONS)) {
            mDiscoverTV.setVisibility(View.VISIBLE);

            SharedPreferences sharedPreferences = PreferencesManager.getSharedPreferences(getContext());
            String primaryStation = sharedPreferences.getString(PRIMARY_STATION, null);

            // With no stored id, the prompt opens the primary-station chooser, passing along the
            // single-station flag.
            if (primaryStation == null) {
                mChoosePrimaryStationTV.setVisibility(View.VISIBLE);
                mChoosePrimaryStationTV.setOnClickListener(view -> {
                    NavigationManager.getInstance().sendToChoosePrimaryStation(getContext(), mGlobalAppToggle.isSingleStation());
                });
            } else {
                setPrimaryView(primaryStation, null);
            }
        } else {
            if (mStationType.equals(StationType.SEARCH)) {
                // In choose mode the search tab hides the explanation, relabels the heading as
                // search results and shows the list right away.
                if (mChoosePrimaryStation) {
                    mFindPrimaryTextExplanation.setVisibility(View.GONE);
                    mDiscoverTV.setVisibility(View.VISIBLE);
                    mDiscoverTV.setText(R.string.search_results);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            } else if (mStationType.equals(StationType.INTERNATIONAL)) {
            }
        }

        ((MainActivity) getActivity()).hideSearchBar(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The search tab starts out with the full unmanaged station list from Realm; this only
        // happens if onBindViews has already created the adapter.
        if (mStationType == StationType.SEARCH) {
            List<UsersMetadata> stationList = RealmManager.realmManager().getUnmanagedStationList();

            if (mUserListAdapter != null) {
                mUserListAdapter.setStationList(stationList);
            }
        }
    }

    @Override
    public void onChange(RealmResults<UsersMetadata> usersMetadata) {
        // Realm may report a change after the fragment has left its host; without a context there
        // is nothing to draw.
        if (getContext() == null)
            return;

        if (mStationType == StationType.ALL_STATIONS) {
            // The all-stations tab ignores updates until MainActivity.userCountry is known and
            // non-empty.
            if(MainActivity.userCountry == null || MainActivity.userCountry.isEmpty()){
                return;
            }
        }

        // Every change builds a brand-new adapter from the current results instead of updating the
        // old one.
        setupAdapter(usersMetadata);
    }

    @Override
    public void setDatabaseResults(RealmResults<UsersMetadata> realmResults) {
        // Only the favorites tab keeps live results; other tabs ignore this call.
        if (mStationType == StationType.FAVORITE_STATIONS) {
            mRealmResults = realmResults;
            mRealmResults.addChangeListener(this);
            // Calling onChange directly draws the current contents at once instead of waiting for
            // the first change event.
            onChange(realmResults);
        }
    }

    @Override
    public void removeDatabaseChangeListener() {
        if (mRealmResults != null) {
            mRealmResults.removeChangeListener(this);
        }
    }

    @Override
    public void onError() {
        // On a failed request, the last Realm results are shown again if there are any; with no
        // results the list is left as it is.
        if (mRealmResults != null && mRealmResults.size() > 0) {
            mUserListAdapter.setStationList(parseRealmResults(mRealmResults));
        }
    }

    @Override
    public void executeSearch(String searchTerm) {
        if (mUserListAdapter != null) {
            // Filtering is done by the adapter's Filter; before the adapter exists the search term
            // is dropped.
            mUserListAdapter.getFilter().filter(searchTerm);
        }
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public void showResults(RealmList<UsersMetadata> data) {
        if (mStationType.equals(StationType.ALL_STATIONS)) {

            Intent intent = getActivity().getIntent();
            // A launch URI with a radio parameter plays the matching station before the list is
            // shown; with radio=abc, only the first station whose id equals abc is played.
            if (intent.getData() != null) {
                Uri deepLink = intent.getData();
                String radioId = deepLink.getQueryParameter("radio");

                if (!TextUtils.isEmpty(radioId)) {
                    if (data.size() > 0) {
                        //find the right station
                        for (UsersMetadata station: data) {
                            if (station.getId().equals(radioId)) {
                                if (mFragmentInteractionListener != null)
                                    mFragmentInteractionListener.play(station);
                                break;
                            }
                        }

                    }
                }
            }

            // The list is shown whether or not a deep link was present or matched.
            showAllStationsResult(data);
        } else if (mStationType.equals(StationType.INTERNATIONAL)) {
            // International results are merged into the existing sections, which are then
            // renumbered alphabetically.
            Map<Integer, List<UsersMetadata>> map = parseSectionedResults(data);
            mInternationalAdapter.setSectionMap(map, mSectionHeaders);

            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trending;
    }

    @Override
    public void updatePrimaryStation(String stationId) {
        setPrimaryView(stationId, null);
    }

    private void setUpRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        if (mStationType.equals(StationType.INTERNATIONAL)) {
            Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
            // SRC_IN makes the divider take the fixed color while keeping the drawable's own shape
            // and transparency.
            divider.setColorFilter(Color.parseColor("#444655"), PorterDuff.Mode.SRC_IN);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));

            // Sticky headers keep each country's header pinned while its section scrolls past.
            StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
            mRecyclerView.setLayoutManager(layoutManager);

            // Starting with no data shows the empty view until results arrive.
            setupAdapter(null);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(
                    ContextCompat.getDrawable(getActivity(), R.drawable.divider)));
            setupAdapter(null);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls, where dy is positive, ask the presenter to load more;
                    // it gets the layout manager so it can read the scroll position.
                    if (dy > 0) {
                        getPresenter().onScroll(getContext(), layoutManager);
                    }
                }
            });

        }
    }

    private void setupAdapter(RealmResults<UsersMetadata> data) {
        if (mStationType.equals(StationType.INTERNATIONAL)) {
            setupInternationalAdapter(data);
        } else {
            setupUserListAdapter(data);
        }
    }

    private void setupUserListAdapter(RealmResults<UsersMetadata> data) {
        // The fragment itself is passed as the third argument only for the all-stations tab; other
        // tabs pass null.
        mUserListAdapter = new UserListAdapter(getActivity(), mChoosePrimaryStation,
                                    mStationType == StationType.ALL_STATIONS ? this : null, mRecyclerView);

        if (data != null) {
            mUserListAdapter.setStationList(data);
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            // With no data, the search tab still shows its list so filter results can appear,
            // while other tabs show the empty view.
            if (!mStationType.equals(StationType.SEARCH)) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
        }

        mUserListAdapter.setIsFromFavorites(mStationType == StationType.FAVORITE_STATIONS);
        mUserListAdapter.setIsFromAllStations(mStationType == StationType.ALL_STATIONS);


        mUserListAdapter.setItemClickListener(new UserListAdapter.UserListItemClickListener() {
            @Override
            public void onItemClick(UsersMetadata station) {
                //debouncing
                String stationId = station.getId();

                //handle special stations
                if (stationId.equals("penny") || stationId.equals("paragon_tv") || stationId.equals("sunrise")) {
                    // These three fixed ids are not played; instead the station's type value is
                    // opened as a URI with a view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(station.getType())));
                } else {
                    // A second tap within four seconds is ignored: taps at 0 s and 2 s give one
                    // play, and a tap at 5 s plays again.
                    if (!mLoadingResources) {
                        mLoadingResources = true;
                        new Handler().postDelayed(() -> mLoadingResources = false, 4000);
                        if (mFragmentInteractionListener != null) {
                            mFragmentInteractionListener.play(station);
                        }
                    }
                }
            }

            @Override
            public void onIconClick(UsersMetadata station) {
                // On the favorites tab the icon toggles the favorite flag and reloads favorites
                // from the database; on other tabs it goes to the host, and nothing happens if the
                // host is gone.
                if (mFragmentInteractionListener != null && mStationType != StationType.FAVORITE_STATIONS) {
                    mFragmentInteractionListener.onListItemIconClicked(station);
                } else if (mStationType == StationType.FAVORITE_STATIONS) {
                    RealmManager.realmManager().setFavorite(getContext(), station, !station.getAttributes().isFavorite());
                    getPresenter().fetchUsersFromDatabase(getContext(), StationType.FAVORITE_STATIONS, "");
                }
            }

            @Override
            public void onPromotionBannerClicked() {
                if(mFragmentInteractionListener != null){
                    mFragmentInteractionListener.sendToPromotionUrl();
                }
            }
        });
        mRecyclerView.setAdapter(mUserListAdapter);
    }

    private void setupInternationalAdapter(RealmResults<UsersMetadata> data) {
        mInternationalAdapter = new UserListSectionedAdapter(getContext());

        // Managed results are copied into a plain list before being grouped into country sections.
        if (data != null) {
            List<UsersMetadata> list = parseRealmResults(data);
            Map<Integer, List<UsersMetadata>> map = parseSectionedResults(list);
            mInternationalAdapter.setSectionMap(map, mSectionHeaders);

            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

        mInternationalAdapter.setClickListener(new UserListSectionedAdapter.UserListItemClickListener() {
            @Override
            public void onItemClick(UsersMetadata station) {

                // Uses the same four-second debounce as the flat list; the analytics below are
                // sent only for taps that are not debounced.
                if (!mLoadingResources) {
                    mLoadingResources = true;
                    new Handler().postDelayed(() -> mLoadingResources = false, 4000);
                    if (mFragmentInteractionListener != null) {
                        mFragmentInteractionListener.play(station);
                    }


                    //get the unique listeners by counting the first time user opens the station
                    SharedPreferences sharedPref =  PreferencesManager.getSharedPreferences(getContext());
                    // The stored value only matters for being non-null, so the Unique Listeners
                    // event is sent only while this key is absent from these preferences.
                    String uniqueListeners = sharedPref.getString("Unique Listeners", null);
                    if (uniqueListeners == null) {
                        PreferencesManager.getSharedPreferences(getContext()).edit().putString("Unique Listeners", "Unique").apply();
                        AnalyticsHelper.formEvent("Unique Listeners");
                    }


                    //track other events
                    String dob = null;
                    String gender = null;
                    // For logged-in users, birthday and gender go with the events; otherwise both
                    // stay null.
                    if (RealmManager.realmManager().isUserLoggedIn()) {
                        dob = RealmManager.realmManager().getUser().getAttributes().getBirthday();
                        gender = RealmManager.realmManager().getUser().getAttributes().getGender();
                        AnalyticsHelper.formEventWithId("Logged Listeners", station.getId());
                        //calculate the age
                        Calendar cal = Calendar.getInstance();
                        // The birthday must be eight digits: year, then month, then day. A null or
                        // unparsable value throws inside the try, so only the age event is
                        // skipped.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        try {
                            cal.setTime(sdf.parse(dob));
                            int age = getAge(cal);

                            AnalyticsHelper.formEventWithAge("Age Breakdown Listeners", age);
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // These two events are sent for every play that passes the debounce, whether
                    // or not the user is logged in.
                    AnalyticsHelper.formEventWithId("Total Listeners", station.getId());
                    AnalyticsHelper.trackMainOpenStation(station.getId(), gender, dob);
                }

            }

            @Override
            public void onIconClick(UsersMetadata station) {
                if (mFragmentInteractionListener != null && mStationType != StationType.FAVORITE_STATIONS) {
                    mFragmentInteractionListener.onListItemIconClicked(station);
                } else if (mStationType == StationType.FAVORITE_STATIONS) {
                    RealmManager.realmManager().setFavorite(getContext(), station, !station.getAttributes().isFavorite());
                    getPresenter().fetchUsersFromDatabase(getContext(), StationType.FAVORITE_STATIONS, "");
                }
            }

            @Override
            public void onPromotionBannerClicked() {
                if(mFragmentInteractionListener != null){
                    mFragmentInteractionListener.sendToPromotionUrl();
                }
            }

        });

        mRecyclerView.setAdapter(mInternationalAdapter);
    }

    private void setPrimaryView(String stationId, RealmList<UsersMetadata> data) {
        // A null id leaves the card and its title as they are.
        if (stationId == null) return;

        UsersMetadata station = null;

        // The station is looked up in the supplied list if there is one, otherwise in Realm by id.
        if (data != null) {
            for (UsersMetadata user : data) {
                if (user.getId().equals(stationId)) {
                    station = user;
                    break;
                }
            }
        } else {
            station = RealmManager.realmManager().getStationById(stationId);
        }

        // The title and card become visible before the lookup result is checked; if no station is
        // found, the card keeps whatever views it already had.
        mPrimaryStationTV.setVisibility(View.VISIBLE);
        mPrimaryStationCard.setVisibility(View.VISIBLE);

        if (station != null) {
            final Attributes attributes = station.getAttributes();

            // getLayoutInflater and Glide.with(this) need the fragment to be attached, so nothing
            // is drawn otherwise.
            if (isAdded()) {
                // The card shows one station: an earlier one is replaced.
                mPrimaryStationCard.removeAllViews();
                // Inflating into a parent attaches the layout and returns the parent, so root is
                // the card itself: the lookups below search the card, and the click listener
                // covers the whole card.
                View root = getLayoutInflater().inflate(R.layout.user_list_item_layout, mPrimaryStationCard);
                final ImageView imageView = root.findViewById(R.id.station_image);
                TextView stationName = root.findViewById(R.id.station_name);
                TextView stationSchool = root.findViewById(R.id.station_school_name);
                View stationIndicator = root.findViewById(R.id.station_indicator);

                Glide.with(this).load(attributes.getStationLogo()).into(imageView);
                stationName.setText(attributes.getStationName());
                stationSchool.setText(attributes.getStationSchool());
                try {
                    stationIndicator.setBackgroundColor(Color.parseColor(attributes.getStationTheme()));
                } catch (Exception e) {
                    // a missing or malformed theme leaves the indicator as it is
                    e.printStackTrace();
                }

                //show the possible action depending on the data
                boolean hasActivePoll = attributes.isHasActivePoll();
                boolean hasActiveMessage = attributes.isHasChatSticky();
                boolean hasContests = attributes.isHasActiveContest();

                // Contests come first, then polls, then chat stickies: a station with both a poll
                // and a contest shows only the contest action. INVISIBLE keeps the hidden item's
                // space, while GONE removes it.
                if (hasContests) {
                    setVisibilityPrimaryGroup(root, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE);
                } else if (hasActivePoll) {
                    setVisibilityPrimaryGroup(root, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE);
                } else if (hasActiveMessage) {
                    setVisibilityPrimaryGroup(root, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE);
                } else { //all undefined
                    // With no action available, the whole action group is hidden.
                    root.findViewById(R.id.poll_post_view).setVisibility(View.GONE);
                }


                final UsersMetadata finalUser = station;
                // These handlers call MainActivity directly instead of going through
                // mFragmentInteractionListener.
                root.setOnClickListener(view -> {
                    ((MainActivity) getActivity()).play(finalUser);
                });

                // All four action views open the same icon handler for the primary station.
                root.findViewById(R.id.poll_post_view).setOnClickListener(view -> ((MainActivity) getActivity()).onListItemIconClicked(finalUser));
                root.findViewById(R.id.station_post).setOnClickListener(view -> ((MainActivity) getActivity()).onListItemIconClicked(finalUser));
                root.findViewById(R.id.station_contest).setOnClickListener(view -> ((MainActivity) getActivity()).onListItemIconClicked(finalUser));
                root.findViewById(R.id.station_poll).setOnClickListener(view -> ((MainActivity) getActivity()).onListItemIconClicked(finalUser));
            }
        }
    }

    /**
     * Sets, in order, the visibility of the whole action group, then the post, poll and contest
     * items.
     */
    private void setVisibilityPrimaryGroup(View root, int groupVisibility, int postVisibility, int pollVisibility, int contestVisibility) {
        root.findViewById(R.id.poll_post_view).setVisibility(groupVisibility);
        root.findViewById(R.id.station_post).setVisibility(postVisibility);
        root.findViewById(R.id.station_poll).setVisibility(pollVisibility);
        root.findViewById(R.id.station_contest).setVisibility(contestVisibility);
    }

    /**
     * Groups the List of UsersMetadata by country into a map keyed by section index.
     * Sections are numbered in ascending alphabetical order of their country, and the country
     * for each section is stored in the section headers under the same index.
     *
     * @param data The data to be parsed and added to {@link UserListSectionedAdapter}
     */
    private Map<Integer, List<UsersMetadata>> parseSectionedResults(List<UsersMetadata> data) {

        String country = MainActivity.userCountry;

        // Countries already in the sections are kept; new ones are added in the loop below.
        List<String> countryList = new ArrayList<>(mSectionHeaders.values());






        //copy the current maps before rebuilding them
        Map<Integer, String> countries = new HashMap<>(mSectionHeaders);
        Map<Integer, List<UsersMetadata>> stations = new HashMap<>(mSectionedStationsMap);



        // Each station either joins the section already holding its country or opens a new one.
        // Example: with sections {0: Peru}, a Chile station gets key 1; after sorting, the
        // sections become {0: Chile, 1: Peru}.
        for (UsersMetadata user : data) {
            boolean isFound = false;
            int sectionKey = 0;
            String stationCountry = user.getAttributes().getStationCountry();

            //check if collection already contains country
            if (countries.containsValue(stationCountry)) {
                //find section key by value
                for (Map.Entry<Integer, String> entry : countries.entrySet()) {
                    if (entry.getValue().equals(stationCountry)) {
                        sectionKey = entry.getKey();

                        isFound = true;
                        break;
                    }
                }


                //if found add user to the list
                if (isFound) {
                    // The HashMap copy is shallow, so these lists are the same objects as in the
                    // previous section map; contains relies on UsersMetadata equality to skip
                    // stations already listed.
                    if (!stations.get(sectionKey).contains(user)) {
                        stations.get(sectionKey).add(user);
                    }
                }
            } else {  //else insert new key
                countryList.add(stationCountry);
                // Keys from the last rebuild run from 0 to n-1, so using the map size as the key
                // always gives the next unused index.
                sectionKey = countries.size();
                countries.put(sectionKey, stationCountry);
                List<UsersMetadata> stationList = new ArrayList<>();
                stationList.add(user);
                stations.put(sectionKey, stationList);
            }
        }

        //reset the shared maps
        mSectionHeaders.clear();
        mSectionedStationsMap.clear();

        //sort alphabetically and fill the adapter with data from the maps
        Collections.sort(countryList, String::compareToIgnoreCase);




        //put stations in their countries according to section ids
        if (countryList.size() > 0) {
            // Each sorted country is looked up under its old key and stored again under its sorted
            // position, which keeps headers and station lists at the same index.
            for (int i = 0; i < countryList.size(); i++) {
                String sectionCountry = countryList.get(i);
                int key = 0;

                for (Map.Entry<Integer, String> entry : countries.entrySet()) {
                    if (sectionCountry.equals(entry.getValue())) {
                        key = entry.getKey();

                        break;
                    }
                }

                mSectionHeaders.put(i, sectionCountry);
                mSectionedStationsMap.put(i, stations.get(key));
            }
        }

        // The field itself is returned, so the adapter receives the same map objects the fragment
        // keeps changing.
        return mSectionedStationsMap;
    }


    /**
     * Copies the live results into a plain ArrayList sized to the result count.
     */
    public List<UsersMetadata> parseRealmResults(RealmResults<UsersMetadata> realmResults) {
        List<UsersMetadata> myList = new ArrayList<UsersMetadata>(realmResults.size());
        myList.addAll(realmResults);
        return myList;
    }


    private void showAllStationsResult(RealmList<UsersMetadata> data) {
        // Empty data leaves the adapter and its current list untouched.
        if (data.size() == 0) {
            return;
        }
        final RealmList<UsersMetadata> usersList = new RealmList<UsersMetadata>();

        // Treat stations without a country as located in the United States.
        for (UsersMetadata radioItem : data) {
            // This changes the passed station objects themselves, and clears the province as well.
            if (radioItem.getAttributes().getCountry() == null
                    || radioItem.getAttributes().getCountry().isEmpty()) {
                radioItem.getAttributes().setProvince("");
                radioItem.getAttributes().setCountry("United States");
            }
        }

        // Indexes are built only when the list is empty, and onCreate empties it.
        if (mStationIndexes.isEmpty()) {
            mStationIndexes = listStationIndexes(data);
        }


        if (mStationIndexes.size() != 0) {
            // The first page holds at most 20 stations. With 45 stations, 20 are shown and mCount
            // becomes 1; with 12, all 12 are shown and mCount stays 0.
            if (mStationIndexes.size() > 20) {
                mCount++;
                for (int i = 0; i <= 19; i++) {
                    try {
                        usersList.add(i, data.get(mStationIndexes.get(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                for (int i = 0; i < mStationIndexes.size(); ++i) {
                    try {
                        usersList.add(i, data.get(mStationIndexes.get(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        mUserListAdapter.setStationList(usersList);

        mUserListAdapter.setOnLoadMoreListener(() -> {
            final int pagesize = 20;

            // More pages are loaded only while fewer stations are shown than indexes exist.
            if (usersList.size() < mStationIndexes.size()) {
                // Add progress item
                usersList.add(usersList.size(), new UsersMetadata("Loading"));
                mRecyclerView.post(() -> mUserListAdapter.setStationList(usersList));

                mCount++;
                // After three seconds, the placeholder row is removed and the next page is
                // appended.
                new Handler().postDelayed(() -> {
                    if (usersList.size() > 0) {
                        // Remove progress item
                        usersList.remove(usersList.size() - 1);
                        mUserListAdapter.notifyItemRangeChanged(0, usersList.size() - 1);
                    }
                    int start = usersList.size();
                    int end = 0;
                    // With 45 stations: the second load sets mCount to 2, so start is 20, pageEnd
                    // is 40 and end is 40. The third load sets mCount to 3, so start is 40,
                    // pageEnd is 60 and end is capped at 45.
                    int pageEnd = mCount * pagesize;
                    if (mStationIndexes.size() < pageEnd)
                        end = mStationIndexes.size();
                    else
                        end = start + pagesize;

                    // Each add has its own try, so an out-of-range index skips that one station
                    // instead of ending the page.
                    for (int i = start; i < end; ++i) {
                        try {
                            usersList.add(i, data.get(mStationIndexes.get(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mUserListAdapter.setStationList(usersList);
                    // Tells the adapter this page load has ended.
                    mUserListAdapter.setLoaded();

                }, 3000);
            }
        });


        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }





    /**
     * Returns the positions 0 to n-1 in order: three stations give [0, 1, 2].
     */
    private ArrayList<Integer> listStationIndexes(List<UsersMetadata> data) {
        ArrayList<Integer> indexes = new ArrayList<Integer>();

        for (int i = 0; i < data.size(); i++)
            indexes.add(i);
        return indexes;
    }

    //function that takes in a date of birth and returns their age
    private Integer getAge(Calendar dob) {
        // Age is the difference in years, minus one if this year's birthday has not yet come.
        Calendar today = Calendar.getInstance();
        int curYear = today.get(Calendar.YEAR);
        int dobYear = dob.get(Calendar.YEAR);

        int age = curYear - dobYear;

        // Calendar months start at zero for both dates, so comparing them directly is consistent.
        int curMonth = today.get(Calendar.MONTH);
        int dobMonth = dob.get(Calendar.MONTH);

        // Example: a birthday on the 20th of a month, checked on the 10th of the same month thirty
        // years later, gives 30 - 1 = 29.
        if (curMonth < dobMonth || (curMonth == dobMonth
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) { // this year can't be counted!
            age--;
        }

        return age;

    }



    /**
     * Callbacks the host activity must provide: playing a station, handling a list item's icon,
     * and opening the promotion URL.
     */
    public interface FragmentInteractionListener {
        void play(UsersMetadata station);

        void onListItemIconClicked(UsersMetadata user);

        void sendToPromotionUrl();
    }

}

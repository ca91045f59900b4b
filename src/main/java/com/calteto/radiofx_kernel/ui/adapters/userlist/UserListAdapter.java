/*
 * Shows stations in a RecyclerView with three row kinds chosen by getItemViewType. A promotion
 * banner sits at position 0 when the all-stations flag is set and the list is not empty. Entries
 * with null attributes get a loading row, and all others a station row. The adapter keeps the full
 * list from setStationList and a shown list that the filter replaces, and getStation maps
 * banner-aware positions into the shown list. The constructor also adds a scroll listener for
 * paging and, when needed, a Realm listener that refreshes the primary station card once that
 * station is stored.
 */
package com.calteto.radiofx_kernel.ui.adapters.userlist;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.OnLoadMoreListener;
import com.calteto.radiofx_kernel.utils.PrimaryStationUpdater;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Station rows for the all-stations, favorites and search lists. The all-stations list opens with a
 * promotion banner row; an item without attributes (the "Loading" placeholder) is drawn as a
 * progress row. Scrolling near the end asks the load-more listener once, until setLoaded().
 * In choose-primary mode rows show a radio button (checked for the current primary station) and
 * no action icons.
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_STATION = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_BANNER = 2;
    /**
     * More is requested once the last visible row is within 3 of the end; with 20 rows, that is
     * when row 17 is visible.
     */
    private static final int LOAD_MORE_THRESHOLD = 3;

    private final Activity mActivity;
    private final boolean mChoosePrimaryStation;
    private final PrimaryStationUpdater mPrimaryStationUpdater;
    /**
     * The unfiltered source for every filter run, replaced whole by setStationList.
     */
    private List<UsersMetadata> mAllStations = new ArrayList<>();
    /**
     * The same list object as mAllStations until a filter publishes its matches.
     */
    private List<UsersMetadata> mStations = new ArrayList<>();
    private boolean mIsFromFavorites;
    private boolean mIsFromAllStations;
    /**
     * Blocks further load-more calls from the moment one is sent until setLoaded clears this flag.
     */
    private boolean mIsLoading;
    /**
     * Read once at construction. It picks the checked radio button and is the station the change
     * listener waits for.
     */
    private String mPrimaryStationId;
    private UserListItemClickListener mItemClickListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private Filter mFilter;

    public UserListAdapter(Activity activity, boolean choosePrimaryStation, PrimaryStationUpdater primaryStationUpdater, RecyclerView recyclerView) {
        mActivity = activity;
        mChoosePrimaryStation = choosePrimaryStation;
        mPrimaryStationUpdater = primaryStationUpdater;
        mPrimaryStationId = PreferencesManager.getSharedPreferences(activity).getString("primary_station", null);
        // The card is drawn from the stored station; when it is not stored yet, it is drawn once
        // the background download stores it.
        if (primaryStationUpdater != null && mPrimaryStationId != null
                && RealmManager.realmManager().getStationById(mPrimaryStationId) == null) {
            // Listens to the whole stored station query, since the wanted station has no stored
            // row to listen to yet.
            RealmResults<UsersMetadata> stored = RealmManager.realmManager().getAllStations();
            stored.addChangeListener(new RealmChangeListener<RealmResults<UsersMetadata>>() {
                @Override
                public void onChange(RealmResults<UsersMetadata> results) {
                    if (RealmManager.realmManager().getStationById(mPrimaryStationId) != null) {
                        // Removed on the first change that finds the station, so the card is
                        // updated at most once.
                        results.removeChangeListener(this);
                        // The update is skipped if the list has left the screen, but the listener
                        // is removed either way.
                        if (recyclerView.isAttachedToWindow()) {
                            mPrimaryStationUpdater.updatePrimaryStation(mPrimaryStationId);
                        }
                    }
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Lists that do not use a linear layout manager, or that now show another adapter,
                // are ignored.
                if (!(view.getLayoutManager() instanceof LinearLayoutManager) || view.getAdapter() != UserListAdapter.this) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // lastVisible is -1 while nothing is laid out, and that case is excluded here.
                if (!mIsLoading && mOnLoadMoreListener != null && lastVisible >= 0
                        && layoutManager.getItemCount() <= lastVisible + LOAD_MORE_THRESHOLD) {
                    mIsLoading = true;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setStationList(List<UsersMetadata> stations) {
        // The copy keeps the caller's later changes out of the rows. Any earlier filter result is
        // dropped.
        mAllStations = new ArrayList<>(stations);
        mStations = mAllStations;
        notifyDataSetChanged();
    }

    public void setIsFromFavorites(boolean isFromFavorites) {
        mIsFromFavorites = isFromFavorites;
    }

    public void setIsFromAllStations(boolean isFromAllStations) {
        mIsFromAllStations = isFromAllStations;
    }

    public void setItemClickListener(UserListItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        mIsLoading = false;
    }

    private boolean hasBanner() {
        // An empty list gets no banner, so an empty all-stations list shows zero rows.
        return mIsFromAllStations && !mStations.isEmpty();
    }

    private UsersMetadata getStation(int position) {
        // Skips past the banner: with a banner, position 3 reads station 2.
        return mStations.get(hasBanner() ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        return mStations.size() + (hasBanner() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasBanner() && position == 0) {
            return TYPE_BANNER;
        }
        // A null attributes object marks the loading placeholder.
        return getStation(position).getAttributes() == null ? TYPE_LOADING : TYPE_STATION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            View banner = inflater.inflate(R.layout.layout_promotion_banner, parent, false);
            banner.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onPromotionBannerClicked();
                }
            });
            // Banner and loading rows need no binding, so both use a bare holder.
            return new SimpleViewHolder(banner);
        }
        if (viewType == TYPE_LOADING) {
            return new SimpleViewHolder(inflater.inflate(R.layout.loading_indicator_view, parent, false));
        }
        return new StationViewHolder(inflater.inflate(R.layout.user_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only station rows carry data; banner and loading rows stay as inflated.
        if (!(holder instanceof StationViewHolder)) {
            return;
        }
        StationViewHolder row = (StationViewHolder) holder;
        UsersMetadata station = getStation(position);
        Attributes attributes = station.getAttributes();
        // Stored on the holder so its click listeners report the station shown now.
        row.station = station;

        Glide.with(mActivity).load(attributes.getStationLogo()).into(row.stationImage);
        row.stationName.setText(attributes.getStationName());
        row.schoolName.setText(attributes.getStationSchool());
        try {
            row.indicator.setBackgroundColor(Color.parseColor(attributes.getStationTheme()));
        } catch (Exception e) {
            // a missing or malformed theme leaves the indicator as it is
            e.printStackTrace();
        }

        row.primaryRadioButton.setVisibility(mChoosePrimaryStation ? View.VISIBLE : View.GONE);
        // The check is set on every bind, even while hidden, so a recycled row never keeps an old
        // check.
        row.primaryRadioButton.setChecked(station.getId().equals(mPrimaryStationId));

        // Every icon is reset first because holders are recycled; then at most one is shown.
        // Choose-primary mode hides the group; favorites shows the favorite icon with its selected
        // state. Otherwise an active contest, poll or sticky chat post is shown in that order, and
        // with none of these the group is hidden.
        row.favorite.setVisibility(View.GONE);
        row.post.setVisibility(View.GONE);
        row.poll.setVisibility(View.GONE);
        row.contest.setVisibility(View.GONE);
        row.iconGroup.setVisibility(View.VISIBLE);
        if (mChoosePrimaryStation) {
            row.iconGroup.setVisibility(View.GONE);
        } else if (mIsFromFavorites) {
            row.favorite.setVisibility(View.VISIBLE);
            row.favorite.setSelected(attributes.isFavorite());
        } else if (attributes.isHasActiveContest()) {
            row.contest.setVisibility(View.VISIBLE);
        } else if (attributes.isHasActivePoll()) {
            row.poll.setVisibility(View.VISIBLE);
        } else if (attributes.isHasChatSticky()) {
            row.post.setVisibility(View.VISIBLE);
        } else {
            row.iconGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated queries share one Filter.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Always starts from the full list, so a query can widen as well as narrow.
                    List<UsersMetadata> source = mAllStations;
                    List<UsersMetadata> matches = new ArrayList<>();
                    // Trimmed and lowercased with the root locale. An empty term matches every
                    // station that has attributes.
                    String term = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                    for (UsersMetadata station : source) {
                        Attributes attributes = station.getAttributes();
                        // Skipping the loading placeholder keeps loading rows out of filtered
                        // lists.
                        if (attributes == null) {
                            continue;
                        }
                        if (term.isEmpty() || contains(attributes.getStationName(), term)
                                || contains(attributes.getStationSchool(), term)) {
                            matches.add(station);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The matches become the shown list while mAllStations stays intact for the
                    // next query.
                    mStations = (List<UsersMetadata>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    private static boolean contains(String value, String term) {
        // A null value never matches. The caller has already lowercased the term.
        return value != null && value.toLowerCase(Locale.ROOT).contains(term);
    }

    /**
     * Callers for row, action icon and banner taps. Each call is skipped while no listener is set.
     */
    public interface UserListItemClickListener {
        void onItemClick(UsersMetadata station);

        void onIconClick(UsersMetadata station);

        void onPromotionBannerClicked();
    }

    private static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class StationViewHolder extends RecyclerView.ViewHolder {
        final RadioButton primaryRadioButton;
        final ImageView stationImage;
        final TextView schoolName;
        final TextView stationName;
        final View indicator;
        final View iconGroup;
        final View post;
        final View poll;
        final View favorite;
        final View contest;
        UsersMetadata station;

        StationViewHolder(View itemView) {
            super(itemView);
            primaryRadioButton = itemView.findViewById(R.id.favorite_radio_button);
            stationImage = itemView.findViewById(R.id.station_image);
            schoolName = itemView.findViewById(R.id.station_school_name);
            stationName = itemView.findViewById(R.id.station_name);
            indicator = itemView.findViewById(R.id.station_indicator);
            iconGroup = itemView.findViewById(R.id.poll_post_view);
            post = itemView.findViewById(R.id.station_post);
            poll = itemView.findViewById(R.id.station_poll);
            favorite = itemView.findViewById(R.id.station_favorite);
            contest = itemView.findViewById(R.id.station_contest);

            // Reads the station field at tap time, as set by the last bind.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(station);
                }
            });
            iconGroup.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onIconClick(station);
                }
            });
        }
    }
}

/*
 * Shows stations grouped into sections with sticky headers: every section has a header row
 * carrying its name and no footer, and each item row shows a station's logo, school, name, theme
 * colour and poll or post marker. Callers pass two maps keyed by section index to setSectionMap,
 * which replaces the data and refreshes the whole list. The section count comes from the name map
 * while item lookups use the station map, so both must hold the same keys from zero upward. Row
 * taps and poll or post taps go to the listener captured when each row holder was created.
 */
package com.calteto.radiofx_kernel.ui.adapters.userlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zakariya.stickyheaders.SectioningAdapter;

public class UserListSectionedAdapter
        extends SectioningAdapter {

    private static final String TAG = "UserListSectionedAdapter";


    /**
     * Section index to header text; its size is the section count the list shows.
     */
    private Map<Integer, String> sectionName = new HashMap<>();
    /**
     * Section index to stations in display order; an index missing here makes item counting throw.
     */
    private Map<Integer, List<UsersMetadata>> sections = new HashMap<>();
    /**
     * After setSectionMap this is the same map object as sections, and getOriginalSections hands
     * it out directly, so changes made through either are seen by the adapter.
     */
    private Map<Integer, List<UsersMetadata>> originalSections = new HashMap<>();
    private Context context;
    private UserListItemClickListener clickListener;


    public UserListSectionedAdapter(Context context) {
        this.context = context;
    }


    // adapter position of a section: items of earlier sections plus two slots per section
    public int getSectionIndex(int sectionIndex) {
        // Sums item counts of all sections before this one; sectionIndex must be below the section
        // count or a missing key throws.
        int start = 0;
        for (int i = 0; i < sectionIndex; i++) {
            start += getNumberOfItemsInSection(i);
        }
        // Example: sections of 3 and 5 items, sectionIndex 2 gives 3 + 5 + 2 * 2 = 12.
        return start + sectionIndex * 2;
    }

    @Override
    public boolean doesSectionHaveFooter(final int sectionIndex) {
        return false;
    }

    @Override
    public boolean doesSectionHaveHeader(final int sectionIndex) {
        return true;
    }


    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(final ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ghost_view, parent, false);
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }


    @Override
    public int getNumberOfSections() {
        return sectionName.size();
    }

    @Override
    public int getNumberOfItemsInSection(final int sectionIndex) {
        return sections.get(sectionIndex).size();
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(final ViewGroup parent,
                                                                   final int itemType) {
        // The new row captures clickListener now, so a listener set after rows exist never reaches
        // them.
        final View v = LayoutInflater.from(context).inflate(R.layout.user_list_item_layout, parent, false);
        return new UserViewHolder(v, clickListener);
    }


    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(final ViewGroup parent, int headerType) {
        final View v = LayoutInflater.from(context).inflate(
                R.layout.layout_event_list_separator, parent, false);
        return new HeaderViewHolder(v);
    }


    @Override
    public void onBindItemViewHolder(final SectioningAdapter.ItemViewHolder viewHolder,
                                     final int sectionIndex, final int itemIndex,
                                     final int itemType) {
        // bind the ItemViewHolder with the data
        final UsersMetadata station = sections.get(sectionIndex).get(itemIndex);
        final Attributes attributes = station.getAttributes();

        final UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
        // The holder keeps the station so its tap handlers report whichever station is bound now,
        // not the one the recycled row first showed.
        userViewHolder.setStation(station);

        // Glide loads the logo asynchronously into the image view, tied to the adapter's context.
        Glide.with(context)
                .load(attributes.getStationLogo())
                .into(userViewHolder.stationImage);

        userViewHolder.schoolNameTextView.setText(attributes.getStationSchool());
        userViewHolder.stationNameTextView.setText(attributes.getStationName());
        // A null or malformed theme string leaves the indicator as it is.
        try {
            userViewHolder.indicatorView.setBackgroundColor(Color.parseColor(attributes.getStationTheme()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A poll outranks a sticky post: with both flags true the poll icon shows and the post
        // icon is made invisible. The visible branches set both icons because recycled rows keep
        // the visibility left by their last station; the last branch only hides the container,
        // which hides both icons with it.
        final boolean isPoll = attributes.isHasActivePoll();
        final boolean isPost = attributes.isHasChatSticky();
        if (isPoll) {
            userViewHolder.pollPostView.setVisibility(View.VISIBLE);
            userViewHolder.stationPollView.setVisibility(View.VISIBLE);
            userViewHolder.stationPostView.setVisibility(View.INVISIBLE);
        } else if (isPost) {
            userViewHolder.pollPostView.setVisibility(View.VISIBLE);
            userViewHolder.stationPostView.setVisibility(View.VISIBLE);
            userViewHolder.stationPollView.setVisibility(View.INVISIBLE);
        } else {
            userViewHolder.pollPostView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindHeaderViewHolder(final SectioningAdapter.HeaderViewHolder viewHolder,
                                       final int sectionIndex,
                                       final int headerType) {
        // The base call runs first; the title then comes from sectionName for this index.
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerType);
        ((HeaderViewHolder) viewHolder).sectionName.setText(sectionName.get(sectionIndex));
    }


    /**
     * Both maps are copied shallowly, so later changes to the caller's maps don't reach the
     * adapter, though the station lists inside them are shared. The notify call redraws every
     * section after the swap.
     */
    public void setSectionMap(final Map<Integer, List<UsersMetadata>> stations,
                              final Map<Integer, String> sectionName) {
        originalSections = new HashMap<>(stations);
        sections = originalSections;
        this.sectionName = new HashMap<>(sectionName);
        notifyAllSectionsDataSetChanged();
    }


    public void setClickListener(UserListItemClickListener userListItemClickListener) {
        this.clickListener = userListItemClickListener;
    }

    /**
     * Whole-row taps call onItemClick and taps on the poll or post area call onIconClick, each
     * with the row's bound station.
     */
    public interface UserListItemClickListener {
        void onItemClick(UsersMetadata station);

        void onIconClick(UsersMetadata station);

        void onPromotionBannerClicked();
    }


    public Map<Integer, List<UsersMetadata>> getOriginalSections() {
        return originalSections;
    }


    static class UserViewHolder
            extends SectioningAdapter.ItemViewHolder {
        @BindView(R.id.favorite_radio_button)
        RadioButton favoriteRB;
        @BindView(R.id.station_image)
        ImageView stationImage;
        @BindView(R.id.station_school_name)
        TextView schoolNameTextView;
        @BindView(R.id.station_name)
        TextView stationNameTextView;
        @BindView(R.id.station_indicator)
        View indicatorView;
        @BindView(R.id.poll_post_view)
        View pollPostView;
        @BindView(R.id.station_post)
        View stationPostView;
        @BindView(R.id.station_poll)
        View stationPollView;
        @BindView(R.id.station_favorite)
        View stationFavoriteView;

        private UsersMetadata station;


        /**
         * Fields are bound before listeners are attached, since pollPostView must exist by then. A
         * null listener is accepted here, but the first tap would then throw.
         */
        UserViewHolder(View itemView, UserListItemClickListener userListItemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(view -> {
                userListItemClickListener.onItemClick(station);
            });
            pollPostView.setOnClickListener(view -> {
                userListItemClickListener.onIconClick(station);
            });

        }

        public void setStation(UsersMetadata station) {
            this.station = station;
        }

    }

    /**
     * Header row holder whose only view is the section title.
     */
    static class HeaderViewHolder
            extends SectioningAdapter.HeaderViewHolder {
        @BindView(R.id.section_name)
        TextView sectionName;

        HeaderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

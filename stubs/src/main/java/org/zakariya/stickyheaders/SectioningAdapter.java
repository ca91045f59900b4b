/*
 * Stands in for org.zakariya.stickyheaders.SectioningAdapter (sticky-headers library, not served):
 * a RecyclerView adapter over sections. Each section is laid out as [header, ghost header] (when it
 * has a header), its items, then [footer]. The ghost header keeps the header's slot in the list
 * while StickyHeaderLayoutManager pins the header at the top.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_GHOST_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int NO_POSITION = -1;

    private static final int USER_TYPE_SHIFT = 8;

    private static class Section {
        int adapterPosition;
        int numberOfItems;
        int length;
        boolean hasHeader;
        boolean hasFooter;
    }

    private final List<Section> mSections = new ArrayList<>();
    private int mTotalCount;
    private boolean mDirty = true;

    public SectioningAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mDirty = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mDirty = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mDirty = true;
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int section;
        private int numberOfItemsInSection;
        private int baseType;
        private int userType;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isHeader() {
            return false;
        }

        public boolean isGhostHeader() {
            return false;
        }

        public boolean isFooter() {
            return false;
        }

        public int getSection() {
            return section;
        }

        public int getNumberOfItemsInSection() {
            return numberOfItemsInSection;
        }

        public int getItemViewBaseType() {
            return baseType;
        }

        public int getItemViewUserType() {
            return userType;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        private int positionInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isGhostHeader() {
            return true;
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isFooter() {
            return true;
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        return null;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View ghost = new View(parent.getContext());
        ghost.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new GhostHeaderViewHolder(ghost);
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindGhostHeaderViewHolder(GhostHeaderViewHolder viewHolder, int sectionIndex) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    private void buildSectionIndex() {
        if (!mDirty) {
            return;
        }
        mSections.clear();
        int position = 0;
        for (int s = 0, n = getNumberOfSections(); s < n; s++) {
            Section section = new Section();
            section.adapterPosition = position;
            section.hasHeader = doesSectionHaveHeader(s);
            section.hasFooter = doesSectionHaveFooter(s);
            section.numberOfItems = getNumberOfItemsInSection(s);
            section.length = section.numberOfItems + (section.hasHeader ? 2 : 0) + (section.hasFooter ? 1 : 0);
            position += section.length;
            mSections.add(section);
        }
        mTotalCount = position;
        mDirty = false;
    }

    @Override
    public int getItemCount() {
        buildSectionIndex();
        return mTotalCount;
    }

    public int getSectionForAdapterPosition(int adapterPosition) {
        buildSectionIndex();
        if (adapterPosition < 0 || adapterPosition >= mTotalCount) {
            return NO_POSITION;
        }
        for (int s = mSections.size() - 1; s >= 0; s--) {
            if (mSections.get(s).adapterPosition <= adapterPosition) {
                return s;
            }
        }
        return NO_POSITION;
    }

    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        buildSectionIndex();
        Section section = mSections.get(sectionIndex);
        int index = adapterPosition - section.adapterPosition - (section.hasHeader ? 2 : 0);
        return index >= 0 && index < section.numberOfItems ? index : NO_POSITION;
    }

    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        buildSectionIndex();
        Section section = mSections.get(sectionIndex);
        return section.hasHeader ? section.adapterPosition : NO_POSITION;
    }

    public int getAdapterPositionForSectionGhostHeader(int sectionIndex) {
        int header = getAdapterPositionForSectionHeader(sectionIndex);
        return header == NO_POSITION ? NO_POSITION : header + 1;
    }

    public int getAdapterPositionForSectionItem(int sectionIndex, int itemIndex) {
        buildSectionIndex();
        Section section = mSections.get(sectionIndex);
        return section.adapterPosition + (section.hasHeader ? 2 : 0) + itemIndex;
    }

    public int getAdapterPositionForSectionFooter(int sectionIndex) {
        buildSectionIndex();
        Section section = mSections.get(sectionIndex);
        return section.hasFooter ? section.adapterPosition + section.length - 1 : NO_POSITION;
    }

    public int getItemViewBaseType(int adapterPosition) {
        int s = getSectionForAdapterPosition(adapterPosition);
        Section section = mSections.get(s);
        int offset = adapterPosition - section.adapterPosition;
        if (section.hasHeader && offset == 0) {
            return TYPE_HEADER;
        }
        if (section.hasHeader && offset == 1) {
            return TYPE_GHOST_HEADER;
        }
        if (section.hasFooter && offset == section.length - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        int base = getItemViewBaseType(position);
        int s = getSectionForAdapterPosition(position);
        int user = 0;
        if (base == TYPE_HEADER) {
            user = getSectionHeaderUserType(s);
        } else if (base == TYPE_FOOTER) {
            user = getSectionFooterUserType(s);
        } else if (base == TYPE_ITEM) {
            user = getSectionItemUserType(s, getPositionOfItemInSection(s, position));
        }
        return (user << USER_TYPE_SHIFT) | base;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int base = viewType & ((1 << USER_TYPE_SHIFT) - 1);
        int user = viewType >> USER_TYPE_SHIFT;
        ViewHolder holder;
        switch (base) {
            case TYPE_HEADER:
                holder = onCreateHeaderViewHolder(parent, user);
                break;
            case TYPE_GHOST_HEADER:
                holder = onCreateGhostHeaderViewHolder(parent);
                break;
            case TYPE_FOOTER:
                holder = onCreateFooterViewHolder(parent, user);
                break;
            default:
                holder = onCreateItemViewHolder(parent, user);
                break;
        }
        holder.baseType = base;
        holder.userType = user;
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int s = getSectionForAdapterPosition(position);
        holder.section = s;
        holder.numberOfItemsInSection = mSections.get(s).numberOfItems;
        switch (holder.baseType) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, s, holder.userType);
                break;
            case TYPE_GHOST_HEADER:
                onBindGhostHeaderViewHolder((GhostHeaderViewHolder) holder, s);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, s, holder.userType);
                break;
            default:
                ItemViewHolder item = (ItemViewHolder) holder;
                item.positionInSection = getPositionOfItemInSection(s, position);
                onBindItemViewHolder(item, s, item.positionInSection, holder.userType);
                break;
        }
    }

    public void notifyAllSectionsDataSetChanged() {
        mDirty = true;
        notifyDataSetChanged();
    }

    public void notifySectionDataSetChanged(int sectionIndex) {
        notifyAllSectionsDataSetChanged();
    }

    public void notifySectionInserted(int sectionIndex) {
        notifyAllSectionsDataSetChanged();
    }

    public void notifySectionRemoved(int sectionIndex) {
        notifyAllSectionsDataSetChanged();
    }

    public void notifySectionItemInserted(int sectionIndex, int itemIndex) {
        notifyAllSectionsDataSetChanged();
    }

    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        notifyAllSectionsDataSetChanged();
    }

    public void notifySectionItemChanged(int sectionIndex, int itemIndex) {
        buildSectionIndex();
        notifyItemChanged(getAdapterPositionForSectionItem(sectionIndex, itemIndex));
    }
}

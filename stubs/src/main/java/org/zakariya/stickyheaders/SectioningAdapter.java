/*
 * Stands in for org.zakariya.stickyheaders.SectioningAdapter (sticky-headers library, not served):
 * a RecyclerView adapter over sections. Each section is laid out as [header, ghost header] (when it
 * has a header) followed by its items; the ghost header keeps the header's slot in the list while
 * StickyHeaderLayoutManager pins the header at the top. Footers are not drawn.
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
    public static final int NO_POSITION = -1;

    private final List<int[]> mSections = new ArrayList<>();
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
        private int baseType;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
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

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return null;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View ghost = new View(parent.getContext());
        ghost.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new GhostHeaderViewHolder(ghost);
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    /** Per section: {first adapter position, number of items, 1 if it has a header}. */
    private void buildSectionIndex() {
        if (!mDirty) {
            return;
        }
        mSections.clear();
        int position = 0;
        for (int s = 0, n = getNumberOfSections(); s < n; s++) {
            int header = doesSectionHaveHeader(s) ? 1 : 0;
            int items = getNumberOfItemsInSection(s);
            mSections.add(new int[]{position, items, header});
            position += items + 2 * header;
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
        int s = mSections.size() - 1;
        while (mSections.get(s)[0] > adapterPosition) {
            s--;
        }
        return s;
    }

    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        buildSectionIndex();
        int[] section = mSections.get(sectionIndex);
        return section[2] == 1 ? section[0] : NO_POSITION;
    }

    public int getItemViewBaseType(int adapterPosition) {
        int[] section = mSections.get(getSectionForAdapterPosition(adapterPosition));
        int offset = adapterPosition - section[0];
        if (section[2] == 1 && offset < 2) {
            return offset == 0 ? TYPE_HEADER : TYPE_GHOST_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewBaseType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            // This stub always passes 0 as the header or item type, and getItemViewType gives only
            // the base type, whereas the library passes each section's own user types.
            holder = onCreateHeaderViewHolder(parent, 0);
        } else if (viewType == TYPE_GHOST_HEADER) {
            holder = onCreateGhostHeaderViewHolder(parent);
        } else {
            holder = onCreateItemViewHolder(parent, 0);
        }
        holder.baseType = viewType;
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int s = getSectionForAdapterPosition(position);
        if (holder.baseType == TYPE_HEADER) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, s, 0);
        } else if (holder.baseType == TYPE_ITEM) {
            int[] section = mSections.get(s);
            onBindItemViewHolder((ItemViewHolder) holder, s, position - section[0] - 2 * section[2], 0);
        }
    }

    public void notifyAllSectionsDataSetChanged() {
        mDirty = true;
        notifyDataSetChanged();
    }
}

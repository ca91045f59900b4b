/*
 * Stands in for org.zakariya.stickyheaders.StickyHeaderLayoutManager (sticky-headers library, not
 * served): a vertical list for a SectioningAdapter that keeps the header of the top section pinned
 * at the top (pushed up by the next header) and reports each header's position change.
 */
package org.zakariya.stickyheaders;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public enum HeaderPosition {
        NONE,
        NATURAL,
        STICKY,
        TRAILING
    }

    public interface HeaderPositionChangedCallback {
        void onHeaderPositionChanged(int sectionIndex, View header, HeaderPosition oldPosition, HeaderPosition newPosition);
    }

    private final Map<Integer, HeaderPosition> mHeaderPositions = new HashMap<>();
    private HeaderPositionChangedCallback mHeaderPositionChangedCallback;
    private RecyclerView mRecyclerView;
    private RecyclerView.ViewHolder mStickyHolder;
    private int mStickySection = SectioningAdapter.NO_POSITION;
    private int mStickyOffset;
    private int mStickyViewType;

    /**
     * In this stub the pinned header is only drawn over the list and is never added as a child
     * view, so it gets no touches, unlike the library, where the pinned header is a real child
     * view.
     */
    private final RecyclerView.ItemDecoration mStickyDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (mStickySection == SectioningAdapter.NO_POSITION || mStickyHolder == null) {
                return;
            }
            View header = mStickyHolder.itemView;
            c.save();
            c.translate(0, mStickyOffset);
            header.draw(c);
            c.restore();
        }
    };

    public StickyHeaderLayoutManager() {
        super(null, RecyclerView.VERTICAL, false);
    }

    public void setHeaderPositionChangedCallback(HeaderPositionChangedCallback callback) {
        mHeaderPositionChangedCallback = callback;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        view.addItemDecoration(mStickyDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(mStickyDecoration);
        mRecyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        updateHeaders();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateHeaders();
        return scrolled;
    }

    private void updateHeaders() {
        RecyclerView.Adapter<?> adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
        Map<Integer, HeaderPosition> positions = new HashMap<>();
        Map<Integer, View> views = new HashMap<>();
        int stickySection = SectioningAdapter.NO_POSITION;
        if (adapter instanceof SectioningAdapter && getChildCount() > 0) {
            SectioningAdapter sectioningAdapter = (SectioningAdapter) adapter;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (sectioningAdapter.getItemViewBaseType(position) == SectioningAdapter.TYPE_HEADER) {
                    int section = sectioningAdapter.getSectionForAdapterPosition(position);
                    positions.put(section, HeaderPosition.NATURAL);
                    views.put(section, child);
                }
            }
            int topSection = sectioningAdapter.getSectionForAdapterPosition(getPosition(getChildAt(0)));
            int headerPosition = topSection == SectioningAdapter.NO_POSITION
                    ? SectioningAdapter.NO_POSITION : sectioningAdapter.getAdapterPositionForSectionHeader(topSection);
            if (headerPosition != SectioningAdapter.NO_POSITION) {
                View natural = findViewByPosition(headerPosition);
                if (natural == null || getDecoratedTop(natural) < 0) {
                    stickySection = topSection;
                    int height = bindStickyHeader(sectioningAdapter, topSection, headerPosition);
                    mStickyOffset = 0;
                    positions.put(topSection, HeaderPosition.STICKY);
                    if (topSection + 1 < sectioningAdapter.getNumberOfSections()) {
                        int next = sectioningAdapter.getAdapterPositionForSectionHeader(topSection + 1);
                        View nextHeader = next == SectioningAdapter.NO_POSITION ? null : findViewByPosition(next);
                        if (nextHeader != null && getDecoratedTop(nextHeader) < height) {
                            mStickyOffset = getDecoratedTop(nextHeader) - height;
                            positions.put(topSection, HeaderPosition.TRAILING);
                        }
                    }
                    views.put(topSection, mStickyHolder.itemView);
                }
            }
        }
        mStickySection = stickySection;
        Set<Integer> sections = new HashSet<>(mHeaderPositions.keySet());
        sections.addAll(positions.keySet());
        for (Integer section : sections) {
            HeaderPosition oldPosition = mHeaderPositions.get(section);
            HeaderPosition newPosition = positions.get(section);
            if (oldPosition == null) {
                oldPosition = HeaderPosition.NONE;
            }
            if (newPosition == null) {
                newPosition = HeaderPosition.NONE;
            }
            if (oldPosition != newPosition && mHeaderPositionChangedCallback != null) {
                mHeaderPositionChangedCallback.onHeaderPositionChanged(section, views.get(section), oldPosition, newPosition);
            }
        }
        mHeaderPositions.clear();
        mHeaderPositions.putAll(positions);
    }

    private int bindStickyHeader(SectioningAdapter adapter, int section, int headerPosition) {
        int viewType = adapter.getItemViewType(headerPosition);
        if (mStickyHolder == null || mStickyViewType != viewType) {
            mStickyHolder = adapter.onCreateViewHolder(mRecyclerView, viewType);
            mStickyViewType = viewType;
        }
        adapter.onBindViewHolder((SectioningAdapter.ViewHolder) mStickyHolder, headerPosition);
        View header = mStickyHolder.itemView;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header.getMeasuredHeight();
    }
}

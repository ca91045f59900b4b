/*
 * Binds UserListFragment's eight view fields (a RecyclerView, a SearchView, a FrameLayout card, a
 * LinearLayout and four TextViews) from a layout, and releases them on unbind. Every lookup is
 * required and type-checked, so renaming an id or changing a view's class in the layout breaks
 * binding at construction time, not later at first use. After unbind the fragment's fields are
 * null and this object refuses a second unbind.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class UserListFragment_ViewBinding implements Unbinder {
    private UserListFragment target;

    @UiThread
    public UserListFragment_ViewBinding(UserListFragment target, View source) {
        this.target = target;

        // The types are checked as well as the ids: for example, primary_station_card must be a
        // FrameLayout or a subclass, or binding fails with a message naming mPrimaryStationCard.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mChoosePrimaryStationTV = Utils.findRequiredViewAsType(source, R.id.choose_your_primary_station_tv, "field 'mChoosePrimaryStationTV'", TextView.class);
        target.mPrimaryStationTV = Utils.findRequiredViewAsType(source, R.id.primary_station_tv, "field 'mPrimaryStationTV'", TextView.class);
        target.mPrimaryStationCard = Utils.findRequiredViewAsType(source, R.id.primary_station_card, "field 'mPrimaryStationCard'", FrameLayout.class);
        target.mDiscoverTV = Utils.findRequiredViewAsType(source, R.id.discover_tv, "field 'mDiscoverTV'", TextView.class);
        // The class expected here is the androidx.appcompat SearchView, so the layout must use
        // that class; a framework android.widget.SearchView would not match the type check.
        target.mSearchPrimarySV = Utils.findRequiredViewAsType(source, R.id.search_primary_sv, "field 'mSearchPrimarySV'", SearchView.class);
        target.mFindPrimaryTextExplanation = Utils.findRequiredViewAsType(source, R.id.find_primary_text_explanation, "field 'mFindPrimaryTextExplanation'", LinearLayout.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", TextView.class);
    }

    @Override
    public void unbind() {
        UserListFragment target = this.target;
        // The guard plus the reset below make unbind single-use; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mChoosePrimaryStationTV = null;
        target.mPrimaryStationTV = null;
        target.mPrimaryStationCard = null;
        target.mDiscoverTV = null;
        target.mSearchPrimarySV = null;
        target.mFindPrimaryTextExplanation = null;
        target.mEmptyView = null;
    }
}

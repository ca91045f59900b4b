/*
 * Fills EventsFragment's view fields from the inflated layout by id and clears them again on
 * unbind. Every view except weekStrip is required, so a missing id fails in the constructor, while
 * a missing weekStrip just leaves that field null.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.customviews.WeekStrip;

public class EventsFragment_ViewBinding implements Unbinder {
  private EventsFragment target;

  @UiThread
  public EventsFragment_ViewBinding(EventsFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.weekStrip = Utils.findOptionalViewAsType(source, R.id.weekStrip, "field 'weekStrip'", WeekStrip.class);
    target.eventsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'eventsRecyclerView'", RecyclerView.class);
    target.weekViewPager = Utils.findRequiredViewAsType(source, R.id.weekList, "field 'weekViewPager'", ViewPager.class);
    target.workInProgressView = Utils.findRequiredView(source, R.id.work_in_progress, "field 'workInProgressView'");
    target.contentView = Utils.findRequiredView(source, R.id.contentView, "field 'contentView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EventsFragment target = this.target;
    // Unbinding works only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind is detected by the check above.
    this.target = null;

    target.tabLayout = null;
    target.weekStrip = null;
    target.eventsRecyclerView = null;
    target.weekViewPager = null;
    target.workInProgressView = null;
    target.contentView = null;
  }
}

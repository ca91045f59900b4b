/*
 * Wires an EventFollowingViewHolder to its row layout and later releases it. The constructor looks
 * up the required views in source and stores five of them in the holder's fields. It also attaches
 * debounced click listeners to three views that forward to the holder's click methods. unbind
 * undoes all of this and may be called only once.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class ShowsFollowingAdapter$EventFollowingViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private ShowsFollowingAdapter.EventFollowingViewHolder target;

  /**
   * These three view fields keep the clicked views so unbind can detach their listeners; rootView
   * has no field on the holder, so its view is kept only here.
   */
  private View view7f0b0195;

  private View view7f0b010a;

  private View view7f0b019a;

  @UiThread
  public ShowsFollowingAdapter$EventFollowingViewHolder_ViewBinding(final ShowsFollowingAdapter.EventFollowingViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the description string is what
    // appears in that error.
    view = Utils.findRequiredView(source, R.id.reminder, "field 'reminder' and method 'onReminderBellClicked'");
    target.reminder = Utils.castView(view, R.id.reminder, "field 'reminder'", ImageView.class);
    view7f0b0195 = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls onReminderBellClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReminderBellClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_iv, "field 'followIV' and method 'onFollowClicked'");
    target.followIV = Utils.castView(view, R.id.follow_iv, "field 'followIV'", ImageView.class);
    view7f0b010a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClicked();
      }
    });
    // These three views have no click handler, so each is found and cast in one step.
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    target.eventStation = Utils.findRequiredViewAsType(source, R.id.event_station, "field 'eventStation'", TextView.class);
    target.stationLogoIV = Utils.findRequiredViewAsType(source, R.id.station_logo_iv, "field 'stationLogoIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rootView, "method 'onRootViewClicked'");
    view7f0b019a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowsFollowingAdapter.EventFollowingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind hits the exception above instead of nulling views twice.
    this.target = null;

    target.reminder = null;
    target.followIV = null;
    target.eventName = null;
    target.eventStation = null;
    target.stationLogoIV = null;

    // Listeners are removed before the references are dropped because the anonymous listeners
    // capture target, and the views would otherwise keep the holder reachable.
    view7f0b0195.setOnClickListener(null);
    view7f0b0195 = null;
    view7f0b010a.setOnClickListener(null);
    view7f0b010a = null;
    view7f0b019a.setOnClickListener(null);
    view7f0b019a = null;
  }
}

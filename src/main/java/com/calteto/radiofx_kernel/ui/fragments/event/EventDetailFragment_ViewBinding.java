/*
 * Connects EventDetailFragment's view fields and click methods to an inflated layout. The
 * constructor finds each required view by id, stores it in the fragment's field, and wires the
 * follow and alert buttons to onFollowClick and onClick. It keeps both button views so their
 * listeners can be removed later. unbind undoes all of this and may run only once.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class EventDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private EventDetailFragment target;

  /**
   * The button views are kept so unbind can detach their listeners.
   */
  private View view2131427434;

  private View view2131427433;

  public EventDetailFragment_ViewBinding(final EventDetailFragment target, View source) {
    this.target = target;

    View view;
    // Fails when the layout lacks the id or the view has another type; the quoted text names the
    // field in that error.
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    target.eventTime = Utils.findRequiredViewAsType(source, R.id.event_time, "field 'eventTime'", TextView.class);
    target.eventDay = Utils.findRequiredViewAsType(source, R.id.event_day, "field 'eventDay'", TextView.class);
    target.eventDescription = Utils.findRequiredViewAsType(source, R.id.event_description, "field 'eventDescription'", TextView.class);
    target.eventTags = Utils.findRequiredViewAsType(source, R.id.event_tags, "field 'eventTags'", TextView.class);
    target.eventHosts = Utils.findRequiredViewAsType(source, R.id.event_hosts, "field 'eventHosts'", TextView.class);
    // One lookup serves both the followBt field and its click handler.
    view = Utils.findRequiredView(source, R.id.button_follow, "field 'followBt' and method 'onFollowClick'");
    target.followBt = Utils.castView(view, R.id.button_follow, "field 'followBt'", Button.class);
    view2131427433 = view;
    // The debouncing listener ignores further clicks until the current one is handled, so a double
    // tap does not toggle following twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFollowClick();
      }
    });
    // The alert button has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.button_set_alert, "method 'onClick'");
    view2131427434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    EventDetailFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventName = null;
    target.eventTime = null;
    target.eventDay = null;
    target.eventDescription = null;
    target.eventTags = null;
    target.eventHosts = null;
    target.followBt = null;

    // Removing the listeners stops the buttons from calling into a fragment whose views are gone.
    view2131427433.setOnClickListener(null);
    view2131427433 = null;
    view2131427434.setOnClickListener(null);
    view2131427434 = null;
  }
}

/*
 * Binds HelpDetailsActivity's title and content views and sends back_button taps to onBackClicked.
 * It keeps the back view so that unbind can detach its listener. Lookups throw during construction
 * when an id is missing or the view has the wrong type, and unbind throws if called again after
 * clearing.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class HelpDetailsActivity_ViewBinding implements Unbinder {
  private HelpDetailsActivity target;

  private View view2131427415;

  public HelpDetailsActivity_ViewBinding(HelpDetailsActivity target) {
    // Relies on the activity's content view already being set, since the lookups search the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public HelpDetailsActivity_ViewBinding(final HelpDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    view2131427415 = view;
    // The debouncing listener drops a rapid repeat tap, so onBackPressed is not run twice by a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HelpDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the other fields is what lets the null check above catch repeat
    // calls.
    this.target = null;

    target.title = null;
    target.content = null;

    view2131427415.setOnClickListener(null);
    view2131427415 = null;
  }
}

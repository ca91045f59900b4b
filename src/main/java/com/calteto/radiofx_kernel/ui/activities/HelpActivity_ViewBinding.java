/*
 * Binds HelpActivity's list and version header and routes taps on back_button to onBackClicked.
 * The back view has no field on the activity, so its reference is kept here only so unbind can
 * remove its listener. unbind nulls the fields, detaches that listener and refuses to run a second
 * time.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View view2131427415;

  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mVersionNumberHeader = Utils.findRequiredViewAsType(source, R.id.version_number, "field 'mVersionNumberHeader'", TextView.class);
    // The description names the handler method, so a missing back_button reports which method
    // needed it.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    view2131427415 = view;
    // Debouncing drops a rapid repeat tap, so a double tap does not go back twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    HelpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mVersionNumberHeader = null;

    // Removing the listener lets go of the anonymous class that captures the activity.
    view2131427415.setOnClickListener(null);
    view2131427415 = null;
  }
}

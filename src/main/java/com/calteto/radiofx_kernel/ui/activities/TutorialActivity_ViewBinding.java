/*
 * Connects TutorialActivity's next button, pager, page indicator and member text to a layout. It
 * also wires the next and sign-in views to getStarted and signIn through debouncing click
 * listeners, and unbind undoes all of this exactly once.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;
import com.rd.PageIndicatorView;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  private View view2131427674;

  private View view2131427780;

  public TutorialActivity_ViewBinding(TutorialActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
    this.target = target;

    View view;
    // The next button is found once and serves both as the mNextButton field and as the view that
    // carries the getStarted listener; a missing id or a non-Button view throws
    // IllegalStateException.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'getStarted'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
    view2131427674 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getStarted();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicatorView, "field 'mIndicator'", PageIndicatorView.class);
    target.mAlreadyMemberText = Utils.findRequiredViewAsType(source, R.id.already_a_member, "field 'mAlreadyMemberText'", TextView.class);
    // sign_in has only a handler, so this stored reference exists solely so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.sign_in, "method 'signIn'");
    view2131427780 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signIn();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    // Throws if the bindings were already cleared. Otherwise the fields are nulled and both
    // listeners detached, so the views stop referring to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNextButton = null;
    target.mViewPager = null;
    target.mIndicator = null;
    target.mAlreadyMemberText = null;

    view2131427674.setOnClickListener(null);
    view2131427674 = null;
    view2131427780.setOnClickListener(null);
    view2131427780 = null;
  }
}

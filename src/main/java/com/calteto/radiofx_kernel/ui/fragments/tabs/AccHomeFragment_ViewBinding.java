/*
 * Connects AccHomeFragment's fields to the views in its inflated layout and routes clicks on seven
 * of those views to the fragment's handler methods. The constructor looks up each view in the
 * given root and stores it on the fragment, and it keeps each clickable view in a private field.
 * unbind() uses those fields to clear the fields and detach the listeners. The binding is meant to
 * be used once: constructed when the view exists and unbound once after it is gone.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

/**
 * Looks up each view by its layout id and fails if a required one is missing. The description
 * string passed with each id names the field or method that needed it.
 */
public class AccHomeFragment_ViewBinding implements Unbinder {
  private AccHomeFragment target;

  /**
   * Each of these seven fields holds one clickable view so unbind() can remove its listener. The
   * fragment stores only two of those views (mPlayerView is not one of them), so the rest are
   * reachable only from here.
   */
  private View view2131427424;

  private View view2131427412;

  private View view2131427416;

  private View view2131427417;

  private View view2131427418;

  private View view2131427427;

  private View view2131427423;

  /**
   * target is final so the anonymous listeners can capture it and call the fragment's handlers
   * later.
   */
  public AccHomeFragment_ViewBinding(final AccHomeFragment target, View source) {
    this.target = target;

    View view;
    target.mPlayerView = Utils.findRequiredView(source, R.id.playerView, "field 'mPlayerView'");
    // The play/pause button is both a field and a click target, so it is looked up once and then
    // cast to ImageView, rather than being looked up twice.
    view = Utils.findRequiredView(source, R.id.playPauseButton, "field 'mPlayPauseButton' and method 'onPlayPauseButtonClicked'");
    target.mPlayPauseButton = Utils.castView(view, R.id.playPauseButton, "field 'mPlayPauseButton'", ImageView.class);
    view2131427424 = view;
    // DebouncingOnClickListener lets through only one click until the main thread has handled it,
    // so a fast double tap calls onPlayPauseButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseButtonClicked();
      }
    });
    target.mPollView = Utils.findRequiredView(source, R.id.poll_view, "field 'mPollView'");
    target.mPollQuestion = Utils.findRequiredViewAsType(source, R.id.poll_question, "field 'mPollQuestion'", TextView.class);
    target.mContestView = Utils.findRequiredView(source, R.id.contest_view, "field 'mContestView'");
    target.mContestPrize = Utils.findRequiredViewAsType(source, R.id.contest_prize, "field 'mContestPrize'", TextView.class);
    target.mContestQuestion = Utils.findRequiredViewAsType(source, R.id.contest_question, "field 'mContestQuestion'", TextView.class);
    target.mEnterToWinTextView = Utils.findRequiredViewAsType(source, R.id.enter_to_win, "field 'mEnterToWinTextView'", TextView.class);
    // The call button has no matching field on the fragment; only its click handler is wired, so
    // this private field is the only reference to it.
    view = Utils.findRequiredView(source, R.id.call_button_acc, "method 'callStation'");
    view2131427412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callStation();
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_button_acc, "method 'openCalendar'");
    view2131427416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openCalendar();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_button_acc, "method 'stationInfo'");
    view2131427417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stationInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat_button_acc, "method 'openChat'");
    view2131427418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.increase_volume_button, "method 'increaseVolume'");
    view2131427427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increaseVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.decrease_volume_button, "method 'decreaseVolume'");
    view2131427423 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decreaseVolume();
      }
    });
  }

  /**
   * A second call throws because target is already null, so each binding can be released exactly
   * once.
   */
  @Override
  public void unbind() {
    AccHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from holding views of a layout that no longer exists.
    target.mPlayerView = null;
    target.mPlayPauseButton = null;
    target.mPollView = null;
    target.mPollQuestion = null;
    target.mContestView = null;
    target.mContestPrize = null;
    target.mContestQuestion = null;
    target.mEnterToWinTextView = null;

    // Removing each listener drops the anonymous class's captured reference to the fragment before
    // the view reference is released.
    view2131427424.setOnClickListener(null);
    view2131427424 = null;
    view2131427412.setOnClickListener(null);
    view2131427412 = null;
    view2131427416.setOnClickListener(null);
    view2131427416 = null;
    view2131427417.setOnClickListener(null);
    view2131427417 = null;
    view2131427418.setOnClickListener(null);
    view2131427418 = null;
    view2131427427.setOnClickListener(null);
    view2131427427 = null;
    view2131427423.setOnClickListener(null);
    view2131427423 = null;
  }
}

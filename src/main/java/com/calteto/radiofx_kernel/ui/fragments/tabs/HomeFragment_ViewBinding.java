/*
 * Connects HomeFragment's fields to the views of its player layout and routes clicks on three of
 * them to the fragment's handlers. The constructor looks up each required view by id, casts it
 * where a specific type is needed, and sets the fragment's field. It keeps the three clickable
 * views in private fields so unbind() can detach their listeners. unbind() then nulls every field
 * it set and makes the binding unusable.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;

/**
 * The binding holds the fragment only until unbind(), which nulls this field first, so a repeated
 * call fails.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * These three fields are the play/pause, share and circle-menu-centre views; unbind() needs them
   * to remove the click listeners.
   */
  private View view2131427479;

  private View view2131427482;

  private View view2131427480;

  /**
   * Any id that is missing from the layout, or that has the wrong view type, makes the constructor
   * fail with the description of the field or method that needed it.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mStationLogoContainer = Utils.findRequiredView(source, R.id.station_logo_container, "field 'mStationLogoContainer'");
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.logoView, "field 'mLogoView'", LogoView.class);
    target.mStationLogoImageView = Utils.findRequiredViewAsType(source, R.id.stationLogoImageView, "field 'mStationLogoImageView'", ImageView.class);
    target.mContainerView = Utils.findRequiredView(source, R.id.containerView, "field 'mContainerView'");
    target.mPlayerView = Utils.findRequiredView(source, R.id.playerView, "field 'mPlayerView'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.mPlayerControlView = Utils.findRequiredView(source, R.id.playerControlView, "field 'mPlayerControlView'");
    // The view is looked up once and then used both as the ImageView field and as the click target
    // for onPlayPauseButtonClicked.
    view = Utils.findRequiredView(source, R.id.playPauseButton, "field 'mPlayPauseButton' and method 'onPlayPauseButtonClicked'");
    target.mPlayPauseButton = Utils.castView(view, R.id.playPauseButton, "field 'mPlayPauseButton'", ImageView.class);
    view2131427479 = view;
    // The debouncing listener passes on one click until the main thread has handled it, so rapid
    // taps do not toggle playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseButtonClicked();
      }
    });
    // The share button is both a field and a click target, so it follows the same lookup-then-cast
    // pattern as play/pause.
    view = Utils.findRequiredView(source, R.id.share, "field 'mShareButton' and method 'onShareButtonClicked'");
    target.mShareButton = Utils.castView(view, R.id.share, "field 'mShareButton'", ImageView.class);
    view2131427482 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
    // The circular menu and its centre are bound separately: only the centre image gets a click
    // handler here.
    target.mCircleMenu = Utils.findRequiredViewAsType(source, R.id.circularMenu, "field 'mCircleMenu'", CircleMenuLayout.class);
    view = Utils.findRequiredView(source, R.id.circleMenuCenter, "field 'mCircleMenuCenter' and method 'onMenuCenterClicked'");
    target.mCircleMenuCenter = Utils.castView(view, R.id.circleMenuCenter, "field 'mCircleMenuCenter'", ImageView.class);
    view2131427480 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuCenterClicked();
      }
    });
    // The remaining views are only stored, with no listener; unbind() just nulls them.
    target.mPositionView = Utils.findRequiredView(source, R.id.positionView, "field 'mPositionView'");
    target.mPollView = Utils.findRequiredView(source, R.id.poll_view, "field 'mPollView'");
    target.mPollQuestion = Utils.findRequiredViewAsType(source, R.id.poll_question, "field 'mPollQuestion'", TextView.class);
    target.mTrackName = Utils.findRequiredViewAsType(source, R.id.trackName, "field 'mTrackName'", TextView.class);
    target.mContestView = Utils.findRequiredView(source, R.id.contest_view, "field 'mContestView'");
    target.mContestPrize = Utils.findRequiredViewAsType(source, R.id.contest_prize, "field 'mContestPrize'", TextView.class);
    target.mContestQuestion = Utils.findRequiredViewAsType(source, R.id.contest_question, "field 'mContestQuestion'", TextView.class);
    target.mEnterToWinTextView = Utils.findRequiredViewAsType(source, R.id.enter_to_win, "field 'mEnterToWinTextView'", TextView.class);
    target.mBannersPager = Utils.findRequiredViewAsType(source, R.id.banner_pager, "field 'mBannersPager'", ViewPager.class);
  }

  /**
   * Fields are cleared before listeners, and each stored view is nulled right after its listener
   * is removed.
   */
  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStationLogoContainer = null;
    target.mLogoView = null;
    target.mStationLogoImageView = null;
    target.mContainerView = null;
    target.mPlayerView = null;
    target.mSeekBar = null;
    target.mPlayerControlView = null;
    target.mPlayPauseButton = null;
    target.mShareButton = null;
    target.mCircleMenu = null;
    target.mCircleMenuCenter = null;
    target.mPositionView = null;
    target.mPollView = null;
    target.mPollQuestion = null;
    target.mTrackName = null;
    target.mContestView = null;
    target.mContestPrize = null;
    target.mContestQuestion = null;
    target.mEnterToWinTextView = null;
    target.mBannersPager = null;

    // Clearing the listener drops the anonymous class's captured reference to the fragment held by
    // the view.
    view2131427479.setOnClickListener(null);
    view2131427479 = null;
    view2131427482.setOnClickListener(null);
    view2131427482 = null;
    view2131427480.setOnClickListener(null);
    view2131427480 = null;
  }
}

/*
 * Connects NowPlayingActivity's player screen views to its fields and to its play/pause, share,
 * menu-center, pinned-post and close handlers. The constructor finds each id under the given root,
 * casting to the field's declared class where needed. It gives five clickable views debouncing
 * listeners that call the activity. Those five views are also held here so unbind() can remove
 * their listeners after clearing the activity's fields. unbind() may succeed only once.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.customviews.LogoView;

public class NowPlayingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(). unbind() nulls it, and its null check rejects a
   * second call.
   */
  private NowPlayingActivity target;

  /**
   * These fields are kept only for unbind(). view2131361832 holds the close button, which has no
   * field on the activity.
   */
  private View view2131362100;

  private View view2131362115;

  private View view2131362109;

  private View view2131361903;

  private View view2131361832;

  /**
   * Uses the window's decor view as the root, so the content view must already be set or the
   * required lookups throw.
   */
  public NowPlayingActivity_ViewBinding(NowPlayingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * If any of these ids is missing from the root's view tree, or belongs to a view of another
   * class, the lookup throws with the quoted field description.
   */
  public NowPlayingActivity_ViewBinding(final NowPlayingActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSchoolNameTextView = Utils.findRequiredViewAsType(source, R.id.station_school_name, "field 'mSchoolNameTextView'", TextView.class);
    // Fields declared as plain View need no cast, so the untyped findRequiredView is used rather
    // than the typed variant.
    target.mStationLogoContainer = Utils.findRequiredView(source, R.id.station_logo_container, "field 'mStationLogoContainer'");
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.logoView, "field 'mLogoView'", LogoView.class);
    target.mStationLogoImageView = Utils.findRequiredViewAsType(source, R.id.stationLogoImageView, "field 'mStationLogoImageView'", ImageView.class);
    target.mContainerView = Utils.findRequiredView(source, R.id.containerView, "field 'mContainerView'");
    target.mPlayerView = Utils.findRequiredView(source, R.id.playerView, "field 'mPlayerView'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.mPlayerControlView = Utils.findRequiredView(source, R.id.playerControlView, "field 'mPlayerControlView'");
    // The view is found once as a plain View and then cast. That makes the same object both the
    // ImageView field and the view that receives the listener.
    view = Utils.findRequiredView(source, R.id.playPauseButton, "field 'mPlayPauseButton' and method 'onPlayPauseButtonClicked'");
    target.mPlayPauseButton = Utils.castView(view, R.id.playPauseButton, "field 'mPlayPauseButton'", ImageView.class);
    view2131362100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "field 'mShareButton' and method 'onShareButtonClicked'");
    target.mShareButton = Utils.castView(view, R.id.share, "field 'mShareButton'", ImageView.class);
    view2131362115 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
    // The circle menu layout is bound without a listener here. Only its center image below is
    // wired to onMenuCenterClicked.
    target.mCircleMenu = Utils.findRequiredViewAsType(source, R.id.circularMenu, "field 'mCircleMenu'", CircleMenuLayout.class);
    view = Utils.findRequiredView(source, R.id.circleMenuCenter, "field 'mCircleMenuCenter' and method 'onMenuCenterClicked'");
    target.mCircleMenuCenter = Utils.castView(view, R.id.circleMenuCenter, "field 'mCircleMenuCenter'", ImageView.class);
    view2131362109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuCenterClicked();
      }
    });
    // The position, poll and contest views and their text fields are bound without listeners.
    target.mPositionView = Utils.findRequiredView(source, R.id.positionView, "field 'mPositionView'");
    target.mPollView = Utils.findRequiredView(source, R.id.poll_view, "field 'mPollView'");
    target.mPollQuestion = Utils.findRequiredViewAsType(source, R.id.poll_question, "field 'mPollQuestion'", TextView.class);
    target.mTrackName = Utils.findRequiredViewAsType(source, R.id.trackName, "field 'mTrackName'", TextView.class);
    target.mContestView = Utils.findRequiredView(source, R.id.contest_view, "field 'mContestView'");
    target.mContestPrize = Utils.findRequiredViewAsType(source, R.id.contest_prize, "field 'mContestPrize'", TextView.class);
    target.mContestQuestion = Utils.findRequiredViewAsType(source, R.id.contest_question, "field 'mContestQuestion'", TextView.class);
    target.mEnterToWinTextView = Utils.findRequiredViewAsType(source, R.id.enter_to_win, "field 'mEnterToWinTextView'", TextView.class);
    // This layout stays a plain View on the activity while its click goes to djPostClicked. The
    // chat image, name and message views after it are bound without listeners.
    view = Utils.findRequiredView(source, R.id.fixed_item_layout, "field 'mFixedItemLayout' and method 'djPostClicked'");
    target.mFixedItemLayout = view;
    view2131361903 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.djPostClicked();
      }
    });
    target.mFixedChatImageView = Utils.findRequiredViewAsType(source, R.id.fixed_chat_image, "field 'mFixedChatImageView'", ImageView.class);
    target.mFixedChatNameTextView = Utils.findRequiredViewAsType(source, R.id.fixed_chat_name, "field 'mFixedChatNameTextView'", TextView.class);
    target.mFixedChatMessageTextView = Utils.findRequiredViewAsType(source, R.id.fixed_chat_message, "field 'mFixedChatMessageTextView'", TextView.class);
    // The banner pager is bound as a typed field only.
    target.mBannersPager = Utils.findRequiredViewAsType(source, R.id.banner_pager, "field 'mBannersPager'", ViewPager.class);
    // close is needed only for closeClick, so it is stored here and never assigned to the
    // activity.
    view = Utils.findRequiredView(source, R.id.close, "method 'closeClick'");
    view2131361832 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Takes a local copy before nulling target, so this call can clear the activity's fields while
    // any later call throws.
    NowPlayingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field the constructor assigned on the activity is set to null, so the activity keeps
    // none of these views through this binding.
    target.mToolbar = null;
    target.mSchoolNameTextView = null;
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
    target.mFixedItemLayout = null;
    target.mFixedChatImageView = null;
    target.mFixedChatNameTextView = null;
    target.mFixedChatMessageTextView = null;
    target.mBannersPager = null;

    // Detaches each of the five listeners before dropping the stored view, since each anonymous
    // listener captures the activity.
    view2131362100.setOnClickListener(null);
    view2131362100 = null;
    view2131362115.setOnClickListener(null);
    view2131362115 = null;
    view2131362109.setOnClickListener(null);
    view2131362109 = null;
    view2131361903.setOnClickListener(null);
    view2131361903 = null;
    view2131361832.setOnClickListener(null);
    view2131361832 = null;
  }
}

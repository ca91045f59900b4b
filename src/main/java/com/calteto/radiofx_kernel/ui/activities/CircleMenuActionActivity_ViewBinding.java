/*
 * Wires a CircleMenuActionActivity's views into its fields and routes four click targets to its
 * handler methods, then undoes all of it in unbind. The constructor looks up each view by id under
 * a root view and stops at the first one that is missing or of the wrong type. It keeps the four
 * clickable views in private fields so that unbind can detach their listeners later. Construction
 * must happen after the activity's layout is in place, and unbind may run only once per instance;
 * after it, the activity's bound fields are null.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.calteto.radiofx_kernel.R;

public class CircleMenuActionActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind; a null target marks a binding that
   * has already been cleared.
   */
  private CircleMenuActionActivity target;

  /**
   * Kept only so unbind can remove the play/pause click listener; the next three fields do the
   * same for the rules, cancel and close views.
   */
  private View view2131427704;

  private View view2131427739;

  private View view2131427437;

  private View view2131427457;

  /**
   * Searches the window's decor view, so the activity must already have set its content view or
   * every required lookup below throws.
   */
  public CircleMenuActionActivity_ViewBinding(CircleMenuActionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes any root view as the search scope; target is final because the anonymous click listeners
   * capture it.
   */
  public CircleMenuActionActivity_ViewBinding(final CircleMenuActionActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with this description when the id is absent,
    // so a layout without playPausebutton fails here instead of leaving a null field that fails
    // later.
    view = Utils.findRequiredView(source, R.id.playPausebutton, "field 'playPauseButton' and method 'playPauseClick'");
    // castView checks that the found view is an ImageView; the same view object serves as both the
    // field and the click source.
    target.playPauseButton = Utils.castView(view, R.id.playPausebutton, "field 'playPauseButton'", ImageView.class);
    view2131427704 = view;
    // The debouncing listener drops a rapid repeat click, so a double tap does not run
    // playPauseClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playPauseClick();
      }
    });
    target.stationSchoolName = Utils.findRequiredViewAsType(source, R.id.station_school_name, "field 'stationSchoolName'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.stationSong = Utils.findRequiredViewAsType(source, R.id.station_song, "field 'stationSong'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    // These views are bound as plain View, so any widget type in the layout is accepted for them.
    target.expandedImageViewC = Utils.findRequiredView(source, R.id.expanded_image_c, "field 'expandedImageViewC'");
    target.pollView = Utils.findRequiredView(source, R.id.poll_view, "field 'pollView'");
    target.pollQuestion = Utils.findRequiredViewAsType(source, R.id.poll_question, "field 'pollQuestion'", TextView.class);
    target.pollItemsPreVote = Utils.findRequiredViewAsType(source, R.id.poll_items_pre_vote, "field 'pollItemsPreVote'", LinearLayout.class);
    target.answersContainer = Utils.findRequiredViewAsType(source, R.id.answers_container, "field 'answersContainer'", LinearLayout.class);
    target.pollItemsAfterVote = Utils.findRequiredViewAsType(source, R.id.poll_items_after_vote, "field 'pollItemsAfterVote'", LinearLayout.class);
    target.pollExpand = Utils.findRequiredViewAsType(source, R.id.poll_expand, "field 'pollExpand'", ImageView.class);
    target.contestView = Utils.findRequiredView(source, R.id.contest_view, "field 'contestView'");
    // Same pattern as play/pause: one lookup fills the rulesButton field and also receives the
    // rulesButtonClick listener.
    view = Utils.findRequiredView(source, R.id.rules_button, "field 'rulesButton' and method 'rulesButtonClick'");
    target.rulesButton = Utils.castView(view, R.id.rules_button, "field 'rulesButton'", ImageView.class);
    view2131427739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.rulesButtonClick();
      }
    });
    target.contestPrize = Utils.findRequiredViewAsType(source, R.id.contest_prize, "field 'contestPrize'", TextView.class);
    target.contestQuestion = Utils.findRequiredViewAsType(source, R.id.contest_question, "field 'contestQuestion'", TextView.class);
    target.contestItemsPreVote = Utils.findRequiredViewAsType(source, R.id.contest_items_pre_vote, "field 'contestItemsPreVote'", LinearLayout.class);
    target.contestAnswersContainer = Utils.findRequiredViewAsType(source, R.id.contest_answers_container, "field 'contestAnswersContainer'", LinearLayout.class);
    target.contestItemsAfterVote = Utils.findRequiredViewAsType(source, R.id.contest_items_after_vote, "field 'contestItemsAfterVote'", LinearLayout.class);
    target.contestExpand = Utils.findRequiredViewAsType(source, R.id.contest_expand, "field 'contestExpand'", ImageView.class);
    target.enterContestButton = Utils.findRequiredViewAsType(source, R.id.enter_contest_button, "field 'enterContestButton'", Button.class);
    target.enterToWinTextView = Utils.findRequiredViewAsType(source, R.id.enter_to_win, "field 'enterToWinTextView'", TextView.class);
    target.goodLuck = Utils.findRequiredViewAsType(source, R.id.good_luck_text, "field 'goodLuck'", TextView.class);
    target.contestContact = Utils.findRequiredViewAsType(source, R.id.contest_contact_text, "field 'contestContact'", TextView.class);
    target.fixedItemLayout = Utils.findRequiredView(source, R.id.fixed_item_layout, "field 'fixedItemLayout'");
    target.fixedChatImageView = Utils.findRequiredViewAsType(source, R.id.fixed_chat_image, "field 'fixedChatImageView'", ImageView.class);
    target.fixedChatNameTextView = Utils.findRequiredViewAsType(source, R.id.fixed_chat_name, "field 'fixedChatNameTextView'", TextView.class);
    target.fixedChatMessageTextView = Utils.findRequiredViewAsType(source, R.id.fixed_chat_message, "field 'fixedChatMessageTextView'", TextView.class);
    // cancel and close have no field on the activity; only their listeners are set, and their
    // views are stored here for unbind.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelClick'");
    view2131427437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'closeClick'");
    view2131427457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local before clearing the field, so a second call finds null and hits
    // the guard.
    CircleMenuActionActivity target = this.target;
    // A repeated unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field releases the activity's references into its view tree.
    target.playPauseButton = null;
    target.stationSchoolName = null;
    target.toolbar = null;
    target.stationSong = null;
    target.appBarLayout = null;
    target.expandedImageViewC = null;
    target.pollView = null;
    target.pollQuestion = null;
    target.pollItemsPreVote = null;
    target.answersContainer = null;
    target.pollItemsAfterVote = null;
    target.pollExpand = null;
    target.contestView = null;
    target.rulesButton = null;
    target.contestPrize = null;
    target.contestQuestion = null;
    target.contestItemsPreVote = null;
    target.contestAnswersContainer = null;
    target.contestItemsAfterVote = null;
    target.contestExpand = null;
    target.enterContestButton = null;
    target.enterToWinTextView = null;
    target.goodLuck = null;
    target.contestContact = null;
    target.fixedItemLayout = null;
    target.fixedChatImageView = null;
    target.fixedChatNameTextView = null;
    target.fixedChatMessageTextView = null;

    // Detaching the listeners means the views no longer hold the anonymous classes, which capture
    // the activity.
    view2131427704.setOnClickListener(null);
    view2131427704 = null;
    view2131427739.setOnClickListener(null);
    view2131427739 = null;
    view2131427437.setOnClickListener(null);
    view2131427437 = null;
    view2131427457.setOnClickListener(null);
    view2131427457 = null;
  }
}

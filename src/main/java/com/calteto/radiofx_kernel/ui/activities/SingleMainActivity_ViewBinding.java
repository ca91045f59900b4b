/*
 * Connects SingleMainActivity's view fields and click handlers to the views of a layout, and later
 * releases them. The two-argument constructor looks up each required view under a root and stores
 * it in the activity's field. For views with a handler, it also keeps the view in a private field
 * and attaches a debouncing click listener that calls the matching activity method. unbind may be
 * called only once, after construction; it nulls every activity field set here and detaches every
 * listener attached here.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.calteto.radiofx_kernel.R;

/**
 * Holds the bound activity until unbind. Each private View field keeps a view whose click listener
 * must be detached on unbind, including views such as sign_in and sign_up that have no activity
 * field.
 */
public class SingleMainActivity_ViewBinding implements Unbinder {
  private SingleMainActivity target;

  private View view2131427682;

  private View view2131427364;

  private View view2131427795;

  private View view2131427653;

  private View view2131427363;

  private View view2131427780;

  private View view2131427456;

  private View view2131427782;

  private View view2131427612;

  private View view2131427595;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's window can be
   * found; the activity's content must already be set when this runs.
   */
  public SingleMainActivity_ViewBinding(SingleMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SingleMainActivity_ViewBinding(final SingleMainActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws IllegalStateException when the id is absent or the view has
    // the wrong type, with the quoted text naming the field or method. A layout missing any of
    // these ids therefore fails here rather than later through a null field.
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // A view with both a field and a handler is found once, cast for the field, stored for
    // unbinding, and then given its listener.
    view = Utils.findRequiredView(source, R.id.now_playing_anim_icon, "field 'mNowPlayingIcon' and method 'nowPlayingAnimOnClick'");
    target.mNowPlayingIcon = Utils.castView(view, R.id.now_playing_anim_icon, "field 'mNowPlayingIcon'", LottieAnimationView.class);
    view2131427682 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls
    // nowPlayingAnimOnClick once. The listener captures target, which is why unbind has to remove
    // it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nowPlayingAnimOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_settings_menu_item, "field 'mSettingsMenuItem' and method 'settingsClick'");
    target.mSettingsMenuItem = view;
    view2131427364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.smarttones_wallet_menu_item, "field 'smartTonesMenuItem' and method 'walletClick'");
    target.smartTonesMenuItem = view;
    view2131427795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.walletClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout_menu_item, "field 'mLogoutMenuItem' and method 'logoutClick'");
    target.mLogoutMenuItem = view;
    view2131427653 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutClick();
      }
    });
    // This view and the other views bound without a stored reference get no listener, so unbind
    // only has to null their fields.
    target.mSignInSignUpMenuItem = Utils.findRequiredView(source, R.id.sign_in_signup_menu_item, "field 'mSignInSignUpMenuItem'");
    target.mUserImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'mUserImage'", CircularImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mSearchText = Utils.findRequiredViewAsType(source, R.id.search_src_text, "field 'mSearchText'", EditText.class);
    target.mAutoPlayMenuItem = Utils.findRequiredViewAsType(source, R.id.auto_play_menu_item, "field 'mAutoPlayMenuItem'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.accessibility_toggle_layout, "field 'mAccessibilityToggleLayout' and method 'accessibilityToggleClicked'");
    target.mAccessibilityToggleLayout = Utils.castView(view, R.id.accessibility_toggle_layout, "field 'mAccessibilityToggleLayout'", RelativeLayout.class);
    view2131427363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accessibilityToggleClicked();
      }
    });
    target.mAccessibilityToggle = Utils.findRequiredViewAsType(source, R.id.accessibility_toggle, "field 'mAccessibilityToggle'", Switch.class);
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'mTextTitle'", TextView.class);
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar_container, "field 'mSearchBar'", RelativeLayout.class);
    // sign_in has a handler but no activity field; this stored reference is the only way unbind
    // can reach it.
    view = Utils.findRequiredView(source, R.id.sign_in, "method 'signInClick'");
    view2131427780 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_search, "method 'clearSearch'");
    view2131427456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'signUpClick'");
    view2131427782 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_menu_item, "method 'helpClick'");
    view2131427612 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_menu_item, "method 'followClick'");
    view2131427595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followClick();
      }
    });
  }

  @Override
  public void unbind() {
    SingleMainActivity target = this.target;
    // A second unbind throws instead of doing nothing, because this.target is cleared right after
    // the check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, any activity code that reads these fields sees null.
    target.mNavigationView = null;
    target.mDrawer = null;
    target.mToolbar = null;
    target.mNowPlayingIcon = null;
    target.mSettingsMenuItem = null;
    target.smartTonesMenuItem = null;
    target.mLogoutMenuItem = null;
    target.mSignInSignUpMenuItem = null;
    target.mUserImage = null;
    target.mUserName = null;
    target.mSearchText = null;
    target.mAutoPlayMenuItem = null;
    target.mAccessibilityToggleLayout = null;
    target.mAccessibilityToggle = null;
    target.mTextTitle = null;
    target.mSearchBar = null;

    // Each stored view loses its listener before the reference is dropped, so the view no longer
    // keeps the activity reachable through the listener's captured target.
    view2131427682.setOnClickListener(null);
    view2131427682 = null;
    view2131427364.setOnClickListener(null);
    view2131427364 = null;
    view2131427795.setOnClickListener(null);
    view2131427795 = null;
    view2131427653.setOnClickListener(null);
    view2131427653 = null;
    view2131427363.setOnClickListener(null);
    view2131427363 = null;
    view2131427780.setOnClickListener(null);
    view2131427780 = null;
    view2131427456.setOnClickListener(null);
    view2131427456 = null;
    view2131427782.setOnClickListener(null);
    view2131427782 = null;
    view2131427612.setOnClickListener(null);
    view2131427612 = null;
    view2131427595.setOnClickListener(null);
    view2131427595 = null;
  }
}

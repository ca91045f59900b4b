/*
 * Wires MainActivity's layout into its fields and click handlers. The constructor looks up each
 * required view by id under a root view and assigns it to a field on the activity. For clickable
 * items it also attaches a debouncing listener that calls the matching activity method. Each view
 * that carries a listener is also kept in a private field here, because seven of them (the
 * international, follow, favorites, sign-up, help, social and sign-in items) are never stored on
 * the activity. unbind() reverses this by nulling the activity's fields and detaching every
 * listener, and it can succeed only once per binding.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity that receives the views from construction until unbind(). unbind() sets it
   * to null, and that null is what marks the binding as already cleared.
   */
  private MainActivity target;

  /**
   * Each private View field holds one clickable view so unbind() can remove its listener later.
   * Every listener captures target, so a view that kept its listener would still reach the
   * activity.
   */
  private View view2131361974;

  private View view2131361978;

  private View view2131361984;

  private View view2131361986;

  private View view2131361997;

  private View view2131361993;

  private View view2131361994;

  private View view2131362008;

  private View view2131362004;

  private View view2131361999;

  private View view2131361995;

  private View view2131361975;

  private View view2131361977;

  private View view2131361990;

  /**
   * Binds against the window's decor view, so this constructor must run after the activity's
   * content view is set. Otherwise the required lookups find nothing and throw.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. A missing id, or a view that is not of the requested class, throws
   * with the quoted description, so the layout must contain all of these ids with matching view
   * types.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view, so the same instance is both assigned to the activity and
    // stored in a private field for unbind().
    View view;
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The description names both the field and the handler, so a failure message points at either
    // use of this id.
    view = Utils.findRequiredView(source, R.id.now_playing_anim_icon, "field 'mNowPlayingIcon' and method 'nowPlayingAnimOnClick'");
    // castView checks the view already found against LottieAnimationView instead of looking it up
    // a second time, so the field and the clickable view are the same object.
    target.mNowPlayingIcon = Utils.castView(view, R.id.now_playing_anim_icon, "field 'mNowPlayingIcon'", LottieAnimationView.class);
    view2131361974 = view;
    // A DebouncingOnClickListener ignores further clicks until its re-enable has run, so rapid
    // repeated taps call nowPlayingAnimOnClick once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nowPlayingAnimOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_settings_menu_item, "field 'mSettingsMenuItem' and method 'settingsClick'");
    // This field is a plain View, so the found view is assigned directly with no cast.
    target.mSettingsMenuItem = view;
    view2131361978 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.smarttones_wallet_menu_item, "field 'smartTonesMenuItem' and method 'walletClick'");
    target.smartTonesMenuItem = view;
    view2131361986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.walletClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout_menu_item, "field 'mLogoutMenuItem' and method 'logoutClick'");
    target.mLogoutMenuItem = view;
    view2131361984 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutClick();
      }
    });
    // Bound as a field only, with no click listener. Sign-in and sign-up clicks go instead to the
    // separate sign_in and sign_up views bound further down.
    target.mSignInSignUpMenuItem = Utils.findRequiredView(source, R.id.sign_in_signup_menu_item, "field 'mSignInSignUpMenuItem'");
    target.mUserImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'mUserImage'", CircularImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    // The search field, its clear and cancel buttons and the search bar container are all bound
    // here. Only the clear and cancel buttons get click handlers.
    target.mSearchText = Utils.findRequiredViewAsType(source, R.id.search_src_text, "field 'mSearchText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear_search, "field 'mClearSearch' and method 'clearSearch'");
    target.mClearSearch = view;
    view2131361997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_search, "field 'mCancelSearch' and method 'cancelSearch'");
    target.mCancelSearch = view;
    view2131361993 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelSearch();
      }
    });
    // The checkbox is bound separately from its row. Only the row at auto_play_menu_item gets the
    // click handler, so a tap on the row reaches autoPlayClick.
    target.mAutoPlayCb = Utils.findRequiredViewAsType(source, R.id.auto_play_menu_item_cb, "field 'mAutoPlayCb'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.auto_play_menu_item, "field 'mAutoPlayMenuItem' and method 'autoPlayClick'");
    target.mAutoPlayMenuItem = Utils.castView(view, R.id.auto_play_menu_item, "field 'mAutoPlayMenuItem'", RelativeLayout.class);
    view2131361994 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.autoPlayClick();
      }
    });
    target.mSearchBar = Utils.findRequiredViewAsType(source, R.id.search_bar_container, "field 'mSearchBar'", RelativeLayout.class);
    // From here on the views matter only for their handlers. Nothing is assigned to the activity,
    // and the private field is the only reference this binding keeps.
    view = Utils.findRequiredView(source, R.id.international_menu_item, "method 'internationalClick'");
    view2131362008 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.internationalClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_menu_item, "method 'followClick'");
    view2131362004 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.favorites_menu_item, "method 'favoritesClick'");
    view2131361999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.favoritesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'signUpClick'");
    view2131361995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_menu_item, "method 'helpClick'");
    view2131361975 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_social_menu_item, "method 'getSocialClick'");
    view2131361977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getSocialClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in, "method 'signInClick'");
    view2131361990 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local before clearing the field. A second call then sees null and
    // throws, while this call can still reach the activity's fields.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every activity field assigned in the constructor is cleared, so the activity keeps no view
    // references from this binding.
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
    target.mClearSearch = null;
    target.mCancelSearch = null;
    target.mAutoPlayCb = null;
    target.mAutoPlayMenuItem = null;
    target.mSearchBar = null;

    // Listeners are removed before the references are dropped. Each anonymous listener captures
    // target, so a view left with one would still call into and keep the activity.
    view2131361974.setOnClickListener(null);
    view2131361974 = null;
    view2131361978.setOnClickListener(null);
    view2131361978 = null;
    view2131361986.setOnClickListener(null);
    view2131361986 = null;
    view2131361984.setOnClickListener(null);
    view2131361984 = null;
    view2131361997.setOnClickListener(null);
    view2131361997 = null;
    view2131361993.setOnClickListener(null);
    view2131361993 = null;
    view2131361994.setOnClickListener(null);
    view2131361994 = null;
    view2131362008.setOnClickListener(null);
    view2131362008 = null;
    view2131362004.setOnClickListener(null);
    view2131362004 = null;
    view2131361999.setOnClickListener(null);
    view2131361999 = null;
    view2131361995.setOnClickListener(null);
    view2131361995 = null;
    view2131361975.setOnClickListener(null);
    view2131361975 = null;
    view2131361977.setOnClickListener(null);
    view2131361977 = null;
    view2131361990.setOnClickListener(null);
    view2131361990 = null;
  }
}

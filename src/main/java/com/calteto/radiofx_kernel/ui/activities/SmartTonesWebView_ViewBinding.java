/*
 * Connects SmartTonesWebView's WebView, toolbar and now-playing icon to a layout and routes taps
 * on the icon to nowPlayingAnimOnClick through a debouncing listener. unbind reverses this once.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.calteto.radiofx_kernel.R;

public class SmartTonesWebView_ViewBinding implements Unbinder {
  private SmartTonesWebView target;

  private View view2131427682;

  public SmartTonesWebView_ViewBinding(SmartTonesWebView target) {
    // Searches the whole window from its decor view, so the activity's content must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public SmartTonesWebView_ViewBinding(final SmartTonesWebView target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The icon view is found once, cast for the field, and then kept so unbind can detach its
    // listener.
    view = Utils.findRequiredView(source, R.id.now_playing_anim_icon, "field 'nowPlayingIcon' and method 'nowPlayingAnimOnClick'");
    target.nowPlayingIcon = Utils.castView(view, R.id.now_playing_anim_icon, "field 'nowPlayingIcon'", LottieAnimationView.class);
    view2131427682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nowPlayingAnimOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    SmartTonesWebView target = this.target;
    // A second call throws. After the first call, the activity's bound fields are null and the
    // icon no longer holds a listener that refers to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.toolbar = null;
    target.nowPlayingIcon = null;

    view2131427682.setOnClickListener(null);
    view2131427682 = null;
  }
}

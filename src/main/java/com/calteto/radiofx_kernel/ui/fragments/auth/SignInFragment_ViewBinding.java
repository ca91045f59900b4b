/*
 * Wires the sign-in layout's three buttons to SignInFragment's click methods and undoes that
 * wiring on unbind. The constructor looks up each view by id, keeps it so unbind can detach it
 * later, and installs a debouncing listener that calls the matching fragment method. unbind clears
 * the target first, so a second call finds it null and throws.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  private View radioFxSignInView;

  private View facebookSignInView;

  private View facebookButtonSignInView;

  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the quoted text names the
    // method in that error.
    view = Utils.findRequiredView(source, R.id.signin_radiofx, "method 'signInClick'");
    radioFxSignInView = view;
    // The debouncing listener drops further clicks that arrive in quick succession, so a fast
    // double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signin_facebook, "method 'signInFacebookClick'");
    facebookSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInFacebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signin_facebook_button, "method 'signInFacebookButtonClick'");
    facebookButtonSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signInFacebookButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    radioFxSignInView.setOnClickListener(null);
    radioFxSignInView = null;
    facebookSignInView.setOnClickListener(null);
    facebookSignInView = null;
    facebookButtonSignInView.setOnClickListener(null);
    facebookButtonSignInView = null;
  }
}

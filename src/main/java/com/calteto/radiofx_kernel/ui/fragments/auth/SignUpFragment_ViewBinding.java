/*
 * Connects the sign-up layout's three clickable views to SignUpFragment's handlers and disconnects
 * them in unbind. Each view is fetched by id, stored in a field and given a debouncing click
 * listener that calls the fragment. unbind nulls the target first and then removes every listener,
 * so a repeat call throws instead of running twice.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  private View radioFxSignUpView;

  private View facebookSignUpView;

  private View facebookButtonSignUpView;

  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    this.target = target;

    View view;
    // Throws if signup_radiofx is missing from source, naming signUpClick in the message.
    view = Utils.findRequiredView(source, R.id.signup_radiofx, "method 'signUpClick'");
    radioFxSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signup_facebook, "method 'signUpFacebookClick'");
    facebookSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpFacebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.signup_facebook_button, "method 'signUpFacebookButtonClick'");
    facebookButtonSignUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpFacebookButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    radioFxSignUpView.setOnClickListener(null);
    radioFxSignUpView = null;
    facebookSignUpView.setOnClickListener(null);
    facebookSignUpView = null;
    facebookButtonSignUpView.setOnClickListener(null);
    facebookButtonSignUpView = null;
  }
}

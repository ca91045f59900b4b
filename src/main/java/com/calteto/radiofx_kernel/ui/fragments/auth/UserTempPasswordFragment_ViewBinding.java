/*
 * Attaches UserTempPasswordFragment's views and click handlers to its inflated layout and detaches
 * them again. The constructor assigns the prompt text, both buttons and the six digit fields
 * directly into the fragment's fields. It also hooks the resend and submit buttons to
 * sendCodeAgainClick and nextButtonClick through debouncing listeners. unbind nulls those fragment
 * fields and removes both listeners, refusing to run a second time.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class UserTempPasswordFragment_ViewBinding implements Unbinder {
  private UserTempPasswordFragment target;

  private View sendCodeAgainView;

  private View submitView;

  public UserTempPasswordFragment_ViewBinding(final UserTempPasswordFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both requires the view and checks that it is a TextView, throwing
    // otherwise.
    target.infoText = Utils.findRequiredViewAsType(source, R.id.verify_phone_number, "field 'infoText'", TextView.class);
    // One lookup serves both the sendCodeAgainButton field and its click handler.
    view = Utils.findRequiredView(source, R.id.send_code_again_button, "field 'sendCodeAgainButton' and method 'sendCodeAgainClick'");
    target.sendCodeAgainButton = Utils.castView(view, R.id.send_code_again_button, "field 'sendCodeAgainButton'", Button.class);
    sendCodeAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCodeAgainClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'nextButtonClick'");
    target.submitButton = Utils.castView(view, R.id.submit_button, "field 'submitButton'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextButtonClick();
      }
    });
    // List order is digit_1 to digit_6, which fixes the order the fragment concatenates the code
    // in. Since each lookup is required, none is null and the list always has six entries.
    target.digits = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.digit_1, "field 'digits'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.digit_2, "field 'digits'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.digit_3, "field 'digits'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.digit_4, "field 'digits'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.digit_5, "field 'digits'", EditText.class), 
        Utils.findRequiredViewAsType(source, R.id.digit_6, "field 'digits'", EditText.class));
  }

  @Override
  public void unbind() {
    // The local copy keeps the fragment reachable for clearing its fields after this.target is
    // nulled.
    UserTempPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoText = null;
    target.sendCodeAgainButton = null;
    target.submitButton = null;
    target.digits = null;

    sendCodeAgainView.setOnClickListener(null);
    sendCodeAgainView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}

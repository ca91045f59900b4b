/*
 * Binds RequestTempPasswordFragment's phone input to its layout and routes next-button taps,
 * through a debouncing listener, to nextButtonClick. unbind clears the field and the listener, and
 * throws if the bindings were already cleared.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lamudi.phonefield.PhoneInputLayout;
import com.calteto.radiofx_kernel.R;

public class RequestTempPasswordFragment_ViewBinding implements Unbinder {
    private RequestTempPasswordFragment target;

    /**
     * Holds the next button so that unbind can remove its click listener.
     */
    private View view7f0b015a;

    public RequestTempPasswordFragment_ViewBinding(final RequestTempPasswordFragment target, View source) {
        this.target = target;

        // Fails at bind time if the view with this id is missing or is not a PhoneInputLayout.
        target.phoneNumberC = Utils.findRequiredViewAsType(source, R.id.phone_number_c, "field 'phoneNumberC'", PhoneInputLayout.class);
        view7f0b015a = Utils.findRequiredView(source, R.id.next_button, "method 'nextButtonClick'");
        view7f0b015a.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        RequestTempPasswordFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneNumberC = null;

        view7f0b015a.setOnClickListener(null);
        view7f0b015a = null;
    }
}

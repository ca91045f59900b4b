/*
 * Binds PhoneVerifyFragment's info text and its six digit boxes to the layout and routes
 * next-button taps, through a debouncing listener, to nextButtonClick. unbind clears those fields
 * and the listener, and throws if it is called a second time.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class PhoneVerifyFragment_ViewBinding implements Unbinder {
    private PhoneVerifyFragment target;

    /**
     * Holds the next button only so that unbind can detach its click listener.
     */
    private View view7f0b015a;

    public PhoneVerifyFragment_ViewBinding(final PhoneVerifyFragment target, View source) {
        this.target = target;

        target.infoText = Utils.findRequiredViewAsType(source, R.id.verify_phone_number, "field 'infoText'", TextView.class);
        view7f0b015a = Utils.findRequiredView(source, R.id.next_button, "method 'nextButtonClick'");
        view7f0b015a.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextButtonClick();
            }
        });
        // Each box is a required lookup, so none is null and the list always holds six entries, in
        // order from digit_1 to digit_6. The fragment assembles the code in that same order.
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
        PhoneVerifyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.infoText = null;
        // Drops only the fragment's reference to the list; the boxes themselves are not touched
        // here.
        target.digits = null;

        view7f0b015a.setOnClickListener(null);
        view7f0b015a = null;
    }
}

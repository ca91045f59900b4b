/*
 * Binds GenderFragment's RadioGroup field and sends next-button clicks to nextButtonClick, keeping
 * the button so the listener can be removed later. unbind nulls the field, detaches the listener
 * and throws if it is called a second time.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class GenderFragment_ViewBinding implements Unbinder {
    private GenderFragment target;

    private View view7f0b015a;

    @UiThread
    public GenderFragment_ViewBinding(final GenderFragment target, View source) {
        this.target = target;

        View view;
        // The gender_radio view must be a RadioGroup, because nextButtonClick reads its checked
        // id.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.gender_radio, "field 'radioGroup'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.next_button, "method 'nextButtonClick'");
        view7f0b015a = view;
        // The debouncing listener ignores rapid repeat clicks, so one quick double tap saves and
        // navigates only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        GenderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.radioGroup = null;

        // Detaching the listener drops the captured fragment reference along with it.
        view7f0b015a.setOnClickListener(null);
        view7f0b015a = null;
    }
}

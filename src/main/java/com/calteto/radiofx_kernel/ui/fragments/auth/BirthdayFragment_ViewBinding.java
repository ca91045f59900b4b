/*
 * Binds BirthdayFragment's EditText and TextInputLayout fields and sends clicks on the next button
 * to nextButtonClick. unbind nulls the fields and removes the click listener. The button is kept
 * in a field here because the fragment holds no reference to it, and unbind needs it to detach the
 * listener.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.calteto.radiofx_kernel.R;

public class BirthdayFragment_ViewBinding implements Unbinder {
    private BirthdayFragment target;

    /**
     * The next button, kept only so that unbind can remove its listener.
     */
    private View view7f0b015a;

    @UiThread
    public BirthdayFragment_ViewBinding(final BirthdayFragment target, View source) {
        this.target = target;

        View view;
        target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", EditText.class);
        target.datePickerC = Utils.findRequiredViewAsType(source, R.id.date_picker_c, "field 'datePickerC'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.next_button, "method 'nextButtonClick'");
        view7f0b015a = view;
        // Butter Knife's debouncing listener ignores rapid repeat clicks, so a fast double tap
        // does not run nextButtonClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        BirthdayFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.datePicker = null;
        target.datePickerC = null;

        // Removing the listener ends the anonymous class's hold on the fragment, since that class
        // captures target.
        view7f0b015a.setOnClickListener(null);
        view7f0b015a = null;
    }
}

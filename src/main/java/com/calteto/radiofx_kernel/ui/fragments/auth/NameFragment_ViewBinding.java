/*
 * Connects NameFragment to its layout with ButterKnife. The constructor finds each required view
 * by id, writes it into the matching fragment field and routes next-button taps to
 * nextButtonClick; unbind undoes all of that. A view that is missing or of the wrong type makes
 * the lookup fail when the binding is created.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.calteto.radiofx_kernel.R;

public class NameFragment_ViewBinding implements Unbinder {
    private NameFragment target;

    /**
     * Holds the next button so that unbind can detach its click listener.
     */
    private View view7f0b015a;

    public NameFragment_ViewBinding(final NameFragment target, View source) {
        this.target = target;

        target.firstNameC = Utils.findRequiredViewAsType(source, R.id.first_name_l, "field 'firstNameC'", TextInputLayout.class);
        target.lastNameC = Utils.findRequiredViewAsType(source, R.id.last_name_l, "field 'lastNameC'", TextInputLayout.class);
        target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'firstName'", EditText.class);
        target.lastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'lastName'", EditText.class);
        target.terms = Utils.findRequiredViewAsType(source, R.id.tems_privacy, "field 'terms'", TextView.class);
        view7f0b015a = Utils.findRequiredView(source, R.id.next_button, "method 'nextButtonClick'");
        // The debouncing listener ignores a repeat tap that comes before the previous one has been
        // handled, so a quick double tap runs nextButtonClick once.
        view7f0b015a.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        NameFragment target = this.target;
        // A second unbind call throws rather than working on an already-cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.firstNameC = null;
        target.lastNameC = null;
        target.firstName = null;
        target.lastName = null;
        target.terms = null;

        view7f0b015a.setOnClickListener(null);
        view7f0b015a = null;
    }
}

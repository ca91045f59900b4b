/*
 * Binds LetsGetStartedFragment's TextView field and wires five buttons to their click handlers,
 * each through a debouncing listener. Every clickable view is held in a field of its own because
 * the fragment keeps no reference to it, and unbind must reach each one to remove its listener.
 * All lookups are required, so the layout must contain every id used, or construction fails naming
 * the missing field or method.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class LetsGetStartedFragment_ViewBinding implements Unbinder {
    private LetsGetStartedFragment target;

    /**
     * These five fields hold one view each, in the order the constructor binds them: sign-up,
     * Facebook, Facebook button, skip, and sign-in.
     */
    private View view7f0b01cc;
    private View view7f0b01ca;
    private View view7f0b01cb;
    private View view7f0b01ce;
    private View view7f0b01c4;

    @UiThread
    public LetsGetStartedFragment_ViewBinding(final LetsGetStartedFragment target, View source) {
        this.target = target;

        View view;
        target.mAlreadyMemberText = Utils.findRequiredViewAsType(source, R.id.already_a_member, "field 'mAlreadyMemberText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.signup_radiofx, "method 'signUpClick'");
        view7f0b01cc = view;
        // Each anonymous listener captures target, which is why unbind must remove all five
        // listeners and not just clear the fields.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUpClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.signup_facebook, "method 'signUpFacebookClick'");
        view7f0b01ca = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUpFacebookClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.signup_facebook_button, "method 'signUpFacebookButtonClick'");
        view7f0b01cb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUpFacebookButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.skip_for_now, "method 'skipClick'");
        view7f0b01ce = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.skipClick();
            }
        });
        // The sign-in view is wired like the others; its handler calls NavigationManager rather
        // than the host listener.
        view = Utils.findRequiredView(source, R.id.sign_in, "method 'signIn'");
        view7f0b01c4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signIn();
            }
        });
    }

    @Override
    public void unbind() {
        LetsGetStartedFragment target = this.target;
        // A second unbind throws here, before any listener is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAlreadyMemberText = null;

        // Each listener is removed before its field is nulled, because the reference is needed to
        // reach the view; doing it the other way round would throw a NullPointerException.
        view7f0b01cc.setOnClickListener(null);
        view7f0b01cc = null;
        view7f0b01ca.setOnClickListener(null);
        view7f0b01ca = null;
        view7f0b01cb.setOnClickListener(null);
        view7f0b01cb = null;
        view7f0b01ce.setOnClickListener(null);
        view7f0b01ce = null;
        view7f0b01c4.setOnClickListener(null);
        view7f0b01c4 = null;
    }
}

/*
 * Connects the activity's annotated fields and click handlers to views in the inflated layout. The
 * constructor looks up each required view by id, casts it to the field's type and installs
 * debouncing listeners that forward taps to userImageClick and saveClick. unbind undoes all of
 * this and may run only once for each binding.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class AccountSettingsActivity_ViewBinding implements Unbinder {
    /**
     * This is null after unbind, and unbind uses that to detect a repeated call.
     */
    private AccountSettingsActivity target;

    private View userImageView;

    private View saveView;

    public AccountSettingsActivity_ViewBinding(AccountSettingsActivity target) {
        // Uses the window's decor view as the search root, so it must run after the activity has
        // set its content view.
        this(target, target.getWindow().getDecorView());
    }

    public AccountSettingsActivity_ViewBinding(final AccountSettingsActivity target, View source) {
        this.target = target;

        View view;
        // The user image is both a bound field and a click target, so its view is kept for
        // removing the listener in unbind.
        view = Utils.findRequiredView(source, R.id.user_image, "field 'mUserImage' and method 'userImageClick'");
        target.mUserImage = Utils.castView(view, R.id.user_image, "field 'mUserImage'", ImageView.class);
        userImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.userImageClick();
            }
        });
        target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'mFirstNameEditText'", EditText.class);
        target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'mLastNameEditText'", EditText.class);
        target.mBirthdayEditText = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'mBirthdayEditText'", EditText.class);
        target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhoneEditText'", EditText.class);
        target.mFilterSwitch = Utils.findRequiredViewAsType(source, R.id.filter, "field 'mFilterSwitch'", SwitchCompat.class);
        // The save button is only a click target and has no field in the activity.
        view = Utils.findRequiredView(source, R.id.save, "method 'saveClick'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.saveClick();
            }
        });
    }

    @Override
    public void unbind() {
        AccountSettingsActivity target = this.target;
        // A second call to unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUserImage = null;
        target.mFirstNameEditText = null;
        target.mLastNameEditText = null;
        target.mBirthdayEditText = null;
        target.mPhoneEditText = null;
        target.mFilterSwitch = null;

        // Removing the listeners means the views no longer hold references to the activity through
        // them.
        userImageView.setOnClickListener(null);
        userImageView = null;
        saveView.setOnClickListener(null);
        saveView = null;


    }
}

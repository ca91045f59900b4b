/*
 * Binds WeekFragment's single WeekStrip field from the layout on construction and nulls it again
 * on unbind. A second unbind throws.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.customviews.WeekStrip;

public class WeekFragment_ViewBinding implements Unbinder {
    private WeekFragment target;

    @UiThread
    public WeekFragment_ViewBinding(WeekFragment target, View source) {
        this.target = target;

        // The view with id weekStrip must be a WeekStrip, or binding fails with a message naming
        // the field.
        target.weekStrip = Utils.findRequiredViewAsType(source, R.id.weekStrip, "field 'weekStrip'", WeekStrip.class);
    }

    @Override
    public void unbind() {
        WeekFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.weekStrip = null;
    }
}

/*
 * Connects StationInfoFragment's nine TextView fields to views in an inflated layout and later
 * clears them, following Butter Knife's Unbinder contract. The constructor looks up each view by
 * id inside source and writes it straight into the fragment's package-visible fields. unbind nulls
 * those same fields so the fragment no longer refers to the old view tree. Construction must come
 * first, and unbind works only once.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class StationInfoFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled in; it is set to null by unbind, which is how a repeated
     * unbind is detected.
     */
    private StationInfoFragment target;

    @UiThread
    public StationInfoFragment_ViewBinding(StationInfoFragment target, View source) {
        this.target = target;

        // Each lookup searches only under source. It fails with an error naming the field if the
        // id is missing or the view is not a TextView, so the layout and these fields must stay in
        // step.
        target.stationDescription = Utils.findRequiredViewAsType(source, R.id.station_description, "field 'stationDescription'", TextView.class);
        target.stationPhone = Utils.findRequiredViewAsType(source, R.id.station_phone, "field 'stationPhone'", TextView.class);
        target.stationEmail = Utils.findRequiredViewAsType(source, R.id.station_email, "field 'stationEmail'", TextView.class);
        target.stationName = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'stationName'", TextView.class);
        target.stationSchoolName = Utils.findRequiredViewAsType(source, R.id.station_school_name, "field 'stationSchoolName'", TextView.class);
        target.stationWebsite = Utils.findRequiredViewAsType(source, R.id.station_website, "field 'stationWebsite'", TextView.class);

        target.stationPhoneLbl = Utils.findRequiredViewAsType(source, R.id.station_phone_label, "field 'stationPhoneLbl'", TextView.class);
        target.stationEmailLbl = Utils.findRequiredViewAsType(source, R.id.station_email_label, "field 'stationEmailLbl'", TextView.class);
        target.stationWebLbl = Utils.findRequiredViewAsType(source, R.id.station_website_label, "field 'stationWebLbl'", TextView.class);
    }

    @Override
    public void unbind() {
        StationInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that a second call hits the null check above and throws
        // instead of quietly running again.
        this.target = null;

        target.stationDescription = null;
        target.stationPhone = null;
        target.stationEmail = null;
        target.stationName = null;
        target.stationSchoolName = null;
        target.stationWebsite = null;

        target.stationPhoneLbl = null;
        target.stationEmailLbl = null;
        target.stationWebLbl = null;
    }
}

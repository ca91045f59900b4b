/*
 * Fills a station details screen from the station stored under the id in its arguments, and uses
 * no presenter. Each value goes through one helper that sets the text and shows or hides it
 * together with an optional label. The TextView fields must be set before onBindViews runs,
 * because show writes to them without a null check. If the station or its attributes are missing,
 * every field keeps its layout state.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

/**
 * The station's details from the stored station: a value that is empty hides its text and, for
 * phone, e-mail and website, its label.
 */
public class StationInfoFragment extends BaseFragment {

    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";

    TextView stationDescription;
    TextView stationPhone;
    TextView stationEmail;
    TextView stationName;
    TextView stationSchoolName;
    TextView stationWebsite;
    TextView stationPhoneLbl;
    TextView stationEmailLbl;
    TextView stationWebLbl;

    public static StationInfoFragment newInstance(String stationId) {
        StationInfoFragment fragment = new StationInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBindViews() {
        // Arguments must come from newInstance, because they are read without a null check.
        UsersMetadata station = RealmManager.realmManager().getStationById(getArguments().getString(ARG_STATION));
        if (station == null || station.getAttributes() == null) {
            return;
        }
        Attributes attributes = station.getAttributes();
        show(stationDescription, null, attributes.getStationDescription());
        show(stationName, null, attributes.getStationName());
        show(stationSchoolName, null, attributes.getStationSchool());
        show(stationPhone, stationPhoneLbl, attributes.getStationPhone());
        show(stationEmail, stationEmailLbl, attributes.getStationEmail());
        show(stationWebsite, stationWebLbl, attributes.getStationWebsite());
    }

    private void show(TextView value, TextView label, String text) {
        // Empty covers both null and "". A station with no website hides the website text and its
        // label, while a missing description hides only its text.
        int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
        value.setText(text);
        value.setVisibility(visibility);
        // The first three calls pass no label, so only the value is toggled.
        if (label != null) {
            label.setVisibility(visibility);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_info;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    protected BasePresenter createPresenter() {
        // With a null presenter, BaseFragment's checks skip attach and detach.
        return null;
    }
}

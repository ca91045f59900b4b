/*
 * Shows a station's logo, name and school, looked up by the id in the arguments, with confirm and
 * cancel buttons. Confirm marks the station as a favorite when it was found. It saves the id as
 * the primary-station preference even when the station was not found. It then starts MainActivity
 * in a fresh task with a boolean extra and finishes the current activity. Cancel only finishes the
 * hosting activity.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;

/**
 * Asks whether the picked station becomes the primary station. Confirming stores it under the
 * "primary_station" preference, keeps it among the favorites, and returns to the home screen with
 * "primary_station_set", which offers the home-screen shortcut. Cancelling leaves the choice as it was.
 */
public class PrimaryStationConfirmationFragment extends Fragment {

    private static final String ARG_STATION_ID = "station_id";

    public static Fragment newInstance(String stationId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_STATION_ID, stationId);
        PrimaryStationConfirmationFragment fragment = new PrimaryStationConfirmationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_primary_station_confirmation, container, false);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        String stationId = getArguments().getString(ARG_STATION_ID);
        UsersMetadata station = RealmManager.realmManager().getStationById(stationId);
        // If the station is missing, the views keep their layout defaults, but both buttons are
        // still wired.
        if (station != null) {
            Glide.with(this).load(station.getAttributes().getStationLogo())
                    .into((ImageView) view.findViewById(R.id.primary_confirm_logo));
            ((TextView) view.findViewById(R.id.primary_confirm_name)).setText(station.getAttributes().getStationName());
            ((TextView) view.findViewById(R.id.primary_confirm_school)).setText(station.getAttributes().getStationSchool());
        }
        // station and stationId are captured here, so confirm uses the lookup made when the view
        // was built.
        view.findViewById(R.id.primary_confirm_button).setOnClickListener(v -> confirm(station, stationId));
        view.findViewById(R.id.primary_cancel_button).setOnClickListener(v -> requireActivity().finish());
        return view;
    }

    private void confirm(UsersMetadata station, String stationId) {
        if (station != null) {
            RealmManager.realmManager().setFavorite(getContext(), station, true);
        }
        // The id is written even when station is null, so an id with no stored station can still
        // become the preference. apply saves in the background.
        PreferencesManager.getSharedPreferences(getContext()).edit()
                .putString(UserListFragment.PRIMARY_STATION, stationId).apply();

        Intent home = new Intent(getContext(), MainActivity.class);
        home.putExtra("primary_station_set", true);
        // NEW_TASK with CLEAR_TASK removes the current task's activities before MainActivity
        // starts, so Back from home does not return here.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        requireActivity().finish();
    }
}

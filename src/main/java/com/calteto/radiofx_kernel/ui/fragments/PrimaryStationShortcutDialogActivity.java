/*
 * A dialog fragment that reads the primary station id from preferences, looks up the station's
 * name and asks whether to pin a launcher shortcut for it. The name falls back to the app name
 * when no id is saved or the station is not stored. Accepting builds a shortcut with a fixed id
 * that starts MainActivity as a VIEW intent carrying the id in a radiofx URI. Declining only
 * dismisses the dialog.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.DialogFragment;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;

/**
 * Offers a home-screen shortcut to the primary station. The shortcut opens the home screen with
 * the deeplink "?radio=<id>", which plays that station.
 */
public class PrimaryStationShortcutDialogActivity extends DialogFragment {

    public static final String SHORTCUT_ID = "primary_station";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        String stationId = PreferencesManager.getSharedPreferences(context).getString(UserListFragment.PRIMARY_STATION, null);
        // The lookup is skipped when no id is saved, so getStationById is never called with null.
        UsersMetadata station = stationId == null ? null : RealmManager.realmManager().getStationById(stationId);
        String name = station != null ? station.getAttributes().getStationName() : getString(R.string.app_name);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.primary_shortcut_title)
                .setMessage(getString(R.string.primary_shortcut_message, name))
                .setPositiveButton(R.string.primary_shortcut_add, (dialog, which) -> addShortcut(context, stationId, name))
                .setNegativeButton(R.string.primary_shortcut_no, (dialog, which) -> dialog.dismiss())
                .create();
    }

    private void addShortcut(Context context, String stationId, String name) {
        // Without a saved id there is nothing to link to, so accepting does nothing.
        if (stationId == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("radiofx://station?radio=" + Uri.encode(stationId)));
        // SHORTCUT_ID is constant, so the same shortcut id is used for whichever station is
        // primary.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
        // This asks the launcher to pin the shortcut. The boolean result, false where pinning is
        // unsupported, is ignored. null means no callback is sent on success.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}

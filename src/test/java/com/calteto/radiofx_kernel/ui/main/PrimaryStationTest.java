/*
 * Follows the primary-station flow across three MainActivity instances. On the home screen the
 * all-stations page offers a choose link, which starts a chooser intent; that intent is launched
 * by hand and shows a search list narrowed by typing "hill". Clicking the single row opens a
 * confirmation fragment, and confirming stores id "102" as the primary station, marks it
 * favourite, finishes the chooser and starts the home with primary_station_set. That last intent
 * is launched again to accept the shortcut offer, check the pinned shortcut and the primary
 * station card, and confirm the offer is gone after a pause and resume.
 */
package com.calteto.radiofx_kernel.ui.main;

import static com.calteto.radiofx_kernel.ui.main.MainScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.fragments.PrimaryStationConfirmationFragment;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Choosing the primary station, from the all-stations tab to the shortcut dialog. */
@RunWith(RobolectricTestRunner.class)
public class PrimaryStationTest {

    @Test
    public void chosenStationIsStoredFavoritedAndOfferedAsShortcut() throws Exception {
        Application app = MainScreens.setUp();
        storeStations();
        MainActivity home = launch(home());
        // The choose link is expected while no primary station is set, since setUp clears
        // preferences.
        TextView choose = page(home, TabsFragment.StationType.ALL_STATIONS).getView()
                .findViewById(R.id.choose_your_primary_station_tv);
        assertEquals(View.VISIBLE, choose.getVisibility());
        click(choose);
        // Robolectric does not start activities on its own; the intent is taken from the shadow
        // and launched manually.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("choosePrimaryStation", false));

        MainActivity chooser = launch(pick);
        Fragment search = shownFragment(chooser);
        assertTrue(search instanceof UserListFragment);
        assertEquals("Search results", text(search.getView(), R.id.discover_tv));
        // All six stations from the server load first, then the search text narrows them to one.
        waitFor("stations", () -> count(search) == 6);
        ((EditText) chooser.findViewById(R.id.search_src_text)).setText("hill");
        waitFor("match", () -> count(search) == 1);
        View hill = row(search, "The Hill 90.3");
        // In choosing mode a row shows its favourite button and hides its poll view.
        assertEquals(View.VISIBLE, shown(hill, R.id.favorite_radio_button));
        assertEquals(View.GONE, shown(hill, R.id.poll_post_view));

        click(hill);
        Fragment confirm = shownFragment(chooser);
        assertTrue(confirm instanceof PrimaryStationConfirmationFragment);
        assertEquals("The Hill 90.3", text(confirm.getView(), R.id.primary_confirm_name));
        click(confirm.getView().findViewById(R.id.primary_confirm_button));

        assertEquals("102", prefs().getString("primary_station", null));
        assertTrue(isFavorite("102"));
        assertTrue(chooser.isFinishing());
        Intent back = shadowOf(chooser).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("primary_station_set", false));

        // The controller is kept so the activity can be paused and resumed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, back).setup();
        MainActivity again = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The offer is found by its fragment tag "dialog"; its underlying AlertDialog supplies the
        // button to click.
        DialogFragment offer = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) offer.getDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // Accepting must pin exactly one shortcut labelled with the station name and opening the
        // station deep link with id 102.
        assertEquals(1, pinned.size());
        assertEquals("The Hill 90.3", pinned.get(0).getShortLabel().toString());
        assertEquals("radiofx://station?radio=102", pinned.get(0).getIntent().getDataString());

        View card = page(again, TabsFragment.StationType.ALL_STATIONS).getView().findViewById(R.id.primary_station_card);
        assertEquals("The Hill 90.3", text(card, R.id.station_name));
        // After the offer was accepted, a pause and resume must not show it again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}

/*
 * Shared steps for the home-screen tests. setUp starts ApiServer, clears preferences and the
 * recorded commands, and registers a main-looper Messenger as the binder handed back for any
 * binding to RadioService, so each message the app sends to the service is copied into
 * sRadioCommands. launch, click and waitFor all idle the main looper so posted work runs before
 * assertions; waitFor also sleeps between checks so work on other threads can finish. The
 * remaining helpers find the shown fragment, the station pages inside TabsFragment, list rows, and
 * view state.
 */
package com.calteto.radiofx_kernel.ui.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import io.realm.RealmList;
import standin.ApiServer;

/** Shared steps of the home-screen tests: the stand-in server, a recording radio service, launches and waits. */
final class MainScreens {

    /**
     * Static, so it is shared by every test in the JVM; setUp clears it, and it is written only on
     * the main looper.
     */
    static final List<Message> sRadioCommands = new ArrayList<>();

    static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        prefs().edit().clear().commit();
        sRadioCommands.clear();
        Messenger radio = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message because the framework recycles msg once
                // handleMessage returns.
                sRadioCommands.add(Message.obtain(msg));
            }
        });
        // Any bindService call for RadioService now receives this binder, so commands reach the
        // recording handler instead of a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.getBinder());
        return app;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // 200 attempts with 50 ms pauses give about 10 seconds before failing; the condition is
        // checked after each idle, so one that is already true returns without sleeping.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(50_000_000L);
        }
        fail("timed out waiting for " + what);
    }

    /** Stores the server's station list the way the app does, and waits for the store. */
    static void storeStations() throws Exception {
        // Reads up to 100 stations from the server over HTTP and saves them; the save is polled
        // for until the stored count equals the fetched count.
        try (InputStream in = new URL(ApiServer.BASE_URL + "users?pageSize=100").openStream()) {
            RealmList<UsersMetadata> stations = new Gson().fromJson(new String(in.readAllBytes(),
                    StandardCharsets.UTF_8), ApiResponseUsers.class).getData();
            RealmManager.realmManager().saveUsers(stations);
            waitFor("stored stations", () -> RealmManager.realmManager().getAllStations().size() == stations.size());
        }
    }

    static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idling then runs
        // the work those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent home() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    static TabsFragment tabs(FragmentActivity activity) {
        // Assumes the fragment in fragment_container is a TabsFragment; any other fragment throws
        // ClassCastException.
        return (TabsFragment) shownFragment(activity);
    }

    static UserListFragment page(FragmentActivity activity, TabsFragment.StationType type) {
        for (Fragment f : tabs(activity).getChildFragmentManager().getFragments()) {
            // Matches the page by the enum in its "station_type" argument, compared by identity;
            // returns null when no such page exists.
            if (f instanceof UserListFragment && f.getArguments().getSerializable("station_type") == type) {
                return (UserListFragment) f;
            }
        }
        return null;
    }

    static RecyclerView list(Fragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // A RecyclerView creates its rows only after measure and layout; a 480 by 4000 pixel box
        // leaves room for every row of a short list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static int count(Fragment fragment) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        // Returns 0 while no adapter is set, so waitFor can poll before the list fills.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row view showing the station with this name. */
    static View row(Fragment fragment, String stationName) {
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children without a station_name view are skipped, so other row types cannot match.
            if (child.findViewById(R.id.station_name) != null && stationName.equals(text(child, R.id.station_name))) {
                return child;
            }
        }
        // fail always throws; the return only satisfies the compiler.
        fail("no row " + stationName);
        return null;
    }

    static boolean isFavorite(String id) {
        // Reads the favourite flag of the stored station; an unknown id gives a null station and a
        // NullPointerException.
        return RealmManager.realmManager().getStationById(id).getAttributes().isFavorite();
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static int shown(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    static Fragment shownFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        return PreferencesManager.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void click(View view) {
        view.performClick();
        // Idling lets work posted by the click handler run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

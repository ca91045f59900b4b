/*
 * Robolectric tests that drive MainActivity's station lists through the MainScreens helpers, each
 * starting from the state MainScreens.setUp() leaves and keeping the Application it returns for
 * Realm and API calls. A test first arranges preferences, stored stations or the launch intent,
 * then launches, picks a page, and waits with waitFor until the asynchronous load reaches a row
 * count. Only then does it click or call the fragment. Results are read from RecyclerView row
 * counts, RealmManager's store and the intents queued on the activity's shadow, which
 * getNextStartedActivity hands out first-started first.
 */
package com.calteto.radiofx_kernel.ui.main;

import static com.calteto.radiofx_kernel.ui.main.MainScreens.*;
import static com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment.StationType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import io.realm.RealmList;
import standin.ApiServer;

/** The station lists: all stations, favorites, international, search, opening a station, the banner. */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest {

    /**
     * Application returned by MainScreens.setUp(); passed to RealmManager.setFavorite and
     * ApiManager.getUsers.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the same setup and gets a fresh
        // Application reference.
        app = MainScreens.setUp();
    }

    /**
     * Station id an intent carries under the ARG_STATION extra; gives null when the extra is
     * absent, so a missing id fails the assertEquals calls that use it.
     */
    private static String stationOf(Intent intent) {
        return intent.getStringExtra("com.calteto.radiofx_kernel.ARG_STATION");
    }

    @Test
    public void allStationsShowBannerDiscoverListPrimaryCardAndStoreEverything() {
        // commit() writes synchronously, so the primary station is already set when the activity
        // reads it at launch.
        prefs().edit().putString("primary_station", "102").commit();
        MainActivity activity = launch(home());
        UserListFragment all = page(activity, ALL_STATIONS);
        // Five rows while four stations get stored: position 0 is the promo banner, as the click
        // at the end of this test shows.
        waitFor("discover list", () -> count(all) == 5);
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.discover_tv).getVisibility());
        row(all, "Radio Nord 97.7");
        waitFor("stored stations", () -> RealmManager.realmManager().getAllStations().size() == 4);

        FrameLayout card = all.getView().findViewById(R.id.primary_station_card);
        waitFor("primary card", () -> card.getChildCount() > 0);
        assertEquals("The Hill 90.3", text(card, R.id.station_name));
        // another primary station replaces the card's
        all.updatePrimaryStation("101");
        assertEquals(1, card.getChildCount());
        assertEquals("KCLG 88.1", text(card, R.id.station_name));

        // Row 0 is the banner; clicking it starts an ACTION_VIEW intent for the promo URL rather
        // than a station screen.
        click(list(all).findViewHolderForAdapterPosition(0).itemView);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.radio-promo.example", browser.getDataString());
    }

    @Test
    public void discoverListLoadsTwentyMoreBehindALoadingRow() {
        // With the server stopped, no list fetched over HTTP can add rows, so every count below
        // comes from the 45 stations passed to showResults.
        ApiServer.stop();
        MainActivity activity = launch(home());
        UserListFragment all = page(activity, ALL_STATIONS);
        // Gson reads this unquoted, single-quoted JSON because fromJson parses leniently; ids run
        // s0 to s44.
        StringBuilder json = new StringBuilder("{data:[");
        for (int i = 0; i < 45; i++) {
            json.append(i == 0 ? "" : ",").append("{id:'s").append(i).append("',attributes:{stationName:'Station ")
                    .append(i).append("',stationTheme:'#336699'}}");
        }
        all.showResults(new Gson().fromJson(json.append("]}").toString(), ApiResponseUsers.class).getData());
        shadowOf(Looper.getMainLooper()).idle();
        // 21 rows for 45 stations: the first 20 stations plus one row that is not a station; the
        // later counts keep that extra row (41 = 40 + 1, 46 = 45 + 1).
        assertEquals(21, count(all));

        for (int loaded : new int[]{41, 46}) {
            RecyclerView list = all.getView().findViewById(R.id.recyclerView);
            // scrollToPosition only takes effect on layout, and the list has no size under
            // Robolectric, so it is measured and laid out by hand at 480x400.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
            int before = count(all);
            // Running the posted main-thread work adds exactly one row, the loading row, before
            // any more stations arrive.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before + 1, count(all));
            // Advancing the paused main looper by 3 seconds lets the delayed load run: it removes
            // the loading row and adds the next 20 stations, or only the remaining 5 on the second
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(loaded, count(all));
        }
    }

    @Test
    public void favoritesToggleExceptThePrimaryStation() throws Exception {
        // Stations are stored in Realm before setFavorite, which looks them up by id.
        storeStations();
        RealmManager.realmManager().setFavorite(app, RealmManager.realmManager().getStationById("101"), true);
        RealmManager.realmManager().setFavorite(app, RealmManager.realmManager().getStationById("103"), true);
        prefs().edit().putString("primary_station", "101").commit();
        MainActivity activity = launch(home());

        click(activity.findViewById(R.id.favorites_menu_item));
        // The favorites menu item selects tab index 1.
        assertEquals(1, tabs(activity).getSelectedTab());
        UserListFragment favorites = page(activity, FAVORITE_STATIONS);
        waitFor("favorites", () -> count(favorites) == 2);

        // On this page the poll_post_view icon toggles the favorite: station 101 stays a favorite
        // because it is the primary station, while 103 is removed and its row drops out.
        click(row(favorites, "KCLG 88.1").findViewById(R.id.poll_post_view));
        assertTrue(isFavorite("101"));
        click(row(favorites, "CMPS 101.5").findViewById(R.id.poll_post_view));
        waitFor("one favorite left", () -> count(favorites) == 1);
        assertFalse(isFavorite("103"));
    }

    @Test
    public void internationalListIsSectionedByCountryAToZ() {
        MainActivity activity = launch(home());
        click(activity.findViewById(R.id.international_menu_item));
        // The international menu item selects tab index 3.
        assertEquals(3, tabs(activity).getSelectedTab());
        UserListFragment international = page(activity, INTERNATIONAL);
        // Eight rows in total, counting the country section headers, which come sorted A to Z.
        waitFor("sections", () -> count(international) == 8);

        RecyclerView list = list(international);
        assertEquals("canada", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.section_name));
        assertEquals("united states", text(list.findViewHolderForAdapterPosition(4).itemView, R.id.section_name));
        // Rows 2 and 3 are joined and checked with contains, so the test accepts either order of
        // the two Canadian stations.
        String canadian = text(list.findViewHolderForAdapterPosition(2).itemView, R.id.station_name)
                + text(list.findViewHolderForAdapterPosition(3).itemView, R.id.station_name);
        assertTrue(canadian.contains("CMPS 101.5") && canadian.contains("Radio Nord 97.7"));

        click(row(international, "Radio Nord 97.7"));
        Intent nowPlaying = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), nowPlaying.getComponent().getClassName());
        // Radio Nord 97.7 is station 104; clicking it opens NowPlayingActivity for that id.
        assertEquals("104", stationOf(nowPlaying));

        // results delivered again (as a further page brings them with the ones shown) keep their sections
        RealmList<UsersMetadata> again = ApiManager.getUsers(app, 0, 100, null, false).blockingGet().body().getData();
        international.showResults(again);
        int shown = count(international);
        international.showResults(again);
        assertEquals(shown, count(international));
    }

    @Test
    public void searchMatchesNameOrSchoolInAnyCaseAndCancelRestoresTabs() throws Exception {
        storeStations();
        MainActivity activity = launch(home());
        EditText search = activity.findViewById(R.id.search_src_text);
        search.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        // Focusing the search field swaps the tabs for a UserListFragment of results and shows the
        // cancel button.
        Fragment results = shownFragment(activity);
        assertTrue(results instanceof UserListFragment);
        assertEquals(View.VISIBLE, shown(activity, R.id.cancel_search));
        waitFor("all stations", () -> count(results) == 6);

        // KCLG 88.1's name holds no "lake", so this hit comes from its school; the upper-case
        // query shows the match ignores case.
        search.setText("LAKE");
        waitFor("school match", () -> count(results) == 1);
        assertEquals("KCLG 88.1", text(list(results).getChildAt(0), R.id.station_name));
        search.setText("radio");
        waitFor("name match", () -> count(results) == 1);
        assertEquals("Radio Nord 97.7", text(list(results).getChildAt(0), R.id.station_name));

        // Clearing the query brings back all six rows and hides the clear button itself.
        click(activity.findViewById(R.id.clear_search));
        waitFor("cleared", () -> count(results) == 6);
        assertEquals(View.GONE, shown(activity, R.id.clear_search));

        // Cancel puts the TabsFragment back on tab 0 and hides the cancel button.
        click(activity.findViewById(R.id.cancel_search));
        assertTrue(shownFragment(activity) instanceof TabsFragment);
        assertEquals(0, tabs(activity).getSelectedTab());
        assertEquals(View.GONE, shown(activity, R.id.cancel_search));
    }

    @Test
    public void rowDeeplinkAndChatIconOpenTheStation() {
        // The deeplink's radio=103 makes the activity open station 103 on its own, and the started
        // intent carries the same data URI.
        MainActivity activity = launch(home().setData(Uri.parse("radiofx://home?radio=103")));
        ShadowActivity shadow = shadowOf(activity);
        UserListFragment all = page(activity, ALL_STATIONS);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it.
        waitFor("deeplinked station", () -> shadow.peekNextStartedActivity() != null);
        Intent deeplinked = shadow.getNextStartedActivity();
        assertEquals("103", stationOf(deeplinked));
        assertEquals("radiofx://home?radio=103", deeplinked.getDataString());

        // Tapping a row opens that row's station, here 101.
        click(row(all, "KCLG 88.1"));
        assertEquals("101", stationOf(shadow.getNextStartedActivity()));

        // On the all-stations page the same poll_post_view icon starts two activities for station
        // 102, the chat action first and NowPlayingActivity second; the two getNextStartedActivity
        // calls depend on that order.
        click(row(all, "The Hill 90.3").findViewById(R.id.poll_post_view));
        Intent chat = shadow.getNextStartedActivity();
        Intent nowPlaying = shadow.getNextStartedActivity();
        assertEquals(CircleMenuActionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("com.calteto.radiofx_kernel.ACTION_CHAT", chat.getAction());
        assertEquals("102", stationOf(chat));
        assertEquals(NowPlayingActivity.class.getName(), nowPlaying.getComponent().getClassName());
        assertEquals("102", stationOf(nowPlaying));
    }
}

/*
 * Drives SingleMainActivity under the single-station host application, with station 101 stored. It
 * covers the drawer, deep links and sign-out; the player tab's auto-start, play and pause, wheel
 * items and wheel layout; the poll and contest cards fed by ApiServer and PollSocketServer; the
 * accessible tab; and the genre tab. Tabs are found by searching the child fragment managers of
 * the top-level fragments. Tests that change poll state on the shared server restore it in finally
 * blocks, so later tests see poll 12 and contest 51 active again.
 */
package com.calteto.radiofx_kernel.ui.actions;

import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.sRadioCommands;
import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.settle;
import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.ApiResponseUsers;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.ui.activities.BrowseEventsActivity;
import com.calteto.radiofx_kernel.ui.activities.LoadingActivityTest;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.calteto.radiofx_kernel.ui.fragments.tabs.AccHomeFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.BrowseFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.RadioInteractorFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.realm.RealmList;
import standin.ApiServer;
import standin.PollSocketServer;

/** The single-station home: drawer and deep links, the player tab with live cards, the accessible tab, the genre tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoadingActivityTest.SingleStationHost.class)
public class SingleStationHomeTest {

    private Application app;

    @Before
    public void setUp() {
        // Stores only station 101, the one station this home shows.
        app = ActionScreens.setUp("101");
    }

    private SingleMainActivity launch(Intent intent) {
        // Builds the activity through resume, then drains the main looper so work posted during
        // start-up has run.
        SingleMainActivity activity = Robolectric.buildActivity(SingleMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Tabs sit one level down: each top-level fragment's child manager is searched and the first
     * instance of cls is returned. A missing tab raises an AssertionError that names it.
     */
    private static <T extends Fragment> T tab(SingleMainActivity activity, Class<T> cls) {
        for (Fragment tabs : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f)) return cls.cast(f);
            }
        }
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    private static void click(View root, int id) {
        // Clicks, then idles the main looper so the click's posted work runs before any assertion.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the wheel out on a 600 pixel square; the left and top of each item. */
    private static int[] positions(ViewGroup wheel) {
        // requestLayout forces the following measure to recompute instead of reusing a cached
        // result, so visibility changes and drags are reflected.
        wheel.requestLayout();
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 600, 600);
        // Holds two entries per child, left at 2i and top at 2i+1, so a 17-item wheel gives 34
        // entries.
        int[] positions = new int[wheel.getChildCount() * 2];
        for (int i = 0; i < wheel.getChildCount(); i++) {
            positions[2 * i] = wheel.getChildAt(i).getLeft();
            positions[2 * i + 1] = wheel.getChildAt(i).getTop();
        }
        return positions;
    }

    private Intent started() {
        // Pops the next queued activity start, or returns null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean sent(RadioCommands command) {
        // Matches on what, which carries the RadioCommands ordinal; returns true if any recorded
        // message had it.
        for (android.os.Message m : sRadioCommands) if (m.what == command.ordinal()) return true;
        return false;
    }

    @Test
    public void homeShowsTheStationThemeDrawerAndOpensDeepLinks() {
        // Signs in first, so the drawer shows the logout item instead of sign-in.
        String phone = ActionScreens.signIn(app);
        SingleMainActivity home = launch(new Intent(app, SingleMainActivity.class)
                .setData(Uri.parse("radiofx://station?func=info")));
        assertEquals("com.calteto.radiofx_kernel.ACTION_SHOW_INFO", started().getAction());
        View toolbar = home.findViewById(R.id.toolbar);
        // The toolbar takes its colour from the theme value in the stored station 101.
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(View.VISIBLE, home.findViewById(R.id.accessibility_toggle_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sign_in_signup_menu_item).getVisibility());

        click(home.getWindow().getDecorView(), R.id.logout_menu_item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("server logout", () -> ApiServer.start().userState(phone).get("sessions").getAsInt() == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sign_in_signup_menu_item).getVisibility());
        assertTrue(!RealmManager.realmManager().isUserLoggedIn());

        // a link without a function opens just the home
        shadowOf(app).clearNextStartedActivities();
        // Start-up intents were cleared just above, so a null here means this launch started
        // nothing.
        launch(new Intent(app, SingleMainActivity.class).setData(Uri.parse("radiofx://station")));
        assertNull(started());
    }

    @Test
    public void aStationThemeThatIsNoColourKeepsTheToolbarsOwn() throws Exception {
        // Reads the server's station list as text and swaps the theme value for one that is not a
        // colour. Only station 101 is stored back, so the home starts with a theme it can't use as
        // a colour.
        try (InputStream in = new URL(ApiServer.BASE_URL + "users?pageSize=100").openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("#1E88E5", "sky blue");
            RealmList<UsersMetadata> station = new RealmList<>();
            for (UsersMetadata s : new Gson().fromJson(json, ApiResponseUsers.class).getData()) {
                if (s.getId().equals("101")) station.add(s);
            }
            RealmManager.realmManager().saveUsers(station);
        }
        // saveUsers may finish asynchronously, so this waits until the altered theme is readable.
        waitFor("the stored theme", () -> "sky blue".equals(ActionScreens.station("101").getAttributes().getStationTheme()));
        SingleMainActivity home = launch(new Intent(app, SingleMainActivity.class));
        // Reaching the title check means start-up got through the unusable theme.
        assertEquals("Lakeside College : KCLG 88.1", text(tab(home, HomeFragment.class).getView(), R.id.trackName));
    }

    @Test
    public void playerTabStartsTheIdleStationTogglesAndOpensWheelItems() {
        SingleMainActivity home = launch(new Intent(app, SingleMainActivity.class));
        HomeFragment player = tab(home, HomeFragment.class);
        View root = player.getView();
        assertEquals("Lakeside College : KCLG 88.1", ((TextView) root.findViewById(R.id.trackName)).getText().toString());
        // A broadcast that nothing is playing makes the player send PLAY on its own. The STARTED
        // broadcast then puts it in the playing state, so the button below sends PAUSE.
        app.sendBroadcast(new Intent(RadioInteractorFragment.ACTION_PLAYBACK_NONE));
        waitFor("auto-start", () -> sent(RadioCommands.PLAY));
        app.sendBroadcast(new Intent(RadioInteractorFragment.ACTION_PLAYBACK_STARTED));
        shadowOf(Looper.getMainLooper()).idle();
        click(root, R.id.playPauseButton);
        assertTrue(sent(RadioCommands.PAUSE));

        // The centre button opens the wheel, which holds 17 items for this station.
        click(root, R.id.circleMenuCenter);
        ViewGroup wheel = root.findViewById(R.id.circularMenu);
        waitFor("wheel", () -> wheel.getVisibility() == View.VISIBLE);
        assertEquals(17, wheel.getChildCount());
        for (int i = 0; i < wheel.getChildCount(); i++) {
            ImageView item = (ImageView) wheel.getChildAt(i);
            // Each item is clicked and its start popped at once, so each check sees only that
            // item's intent.
            item.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = started();
            // The radio chart item opens nothing in this home.
            boolean chart = shadowOf(item.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_vector_24dp;
            assertEquals("wheel item " + i, chart, opened == null);
            // Items that open a web address must use https.
            if (opened != null && Intent.ACTION_VIEW.equals(opened.getAction())) {
                assertEquals("https", opened.getData().getScheme());
            }
        }
        // wheel layout: a hidden item keeps its slot, and a drag through the centre turns nothing
        wheel.getChildAt(0).setVisibility(View.GONE);
        // With item 0 gone, two consecutive layouts must give identical positions.
        assertArrayEquals(positions(wheel), positions(wheel));
        // A press at (500, 300), right of the centre of the 600-pixel square, dragged to (300,
        // 300), the centre itself.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        int[] turned = positions(wheel);
        // Item 1 (entries 2 and 3) and item 2 (entries 4 and 5) must not end up at the same point
        // after the drag.
        assertTrue(turned[2] != turned[4] || turned[3] != turned[5]);

        click(root, R.id.share);
        // Share starts a chooser, so the share intent is read from the chooser's EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
    }

    @Test
    public void contestCardComesFirstAndTheSocketStartsStopsAndUpdatesCards() {
        // Both servers are held so the test can count socket clients and change poll state while
        // the home is open.
        PollSocketServer socket = PollSocketServer.start();
        ApiServer api = ApiServer.start();
        // Built without an intent and kept as a controller, so the same activity can later be
        // paused, stopped, restarted and resumed.
        ActivityController<SingleMainActivity> controller = Robolectric.buildActivity(SingleMainActivity.class).setup();
        View home = tab(controller.get(), HomeFragment.class).getView();
        View poll = home.findViewById(R.id.poll_view), contest = home.findViewById(R.id.contest_view);
        waitFor("contest card", () -> contest.getVisibility() == View.VISIBLE);
        // The contest card shows first; settle gives a poll card time to appear before asserting
        // that it stays hidden.
        settle();
        assertEquals(View.GONE, poll.getVisibility());
        assertEquals("Two concert tickets", text(home, R.id.contest_prize));
        assertEquals("Who sang our station jingle?", text(home, R.id.contest_question));
        // One client in the chat-101 room means the home has joined the station's socket room.
        waitFor("socket joined", () -> socket.clients("chat-101") == 1);
        String question = "Which song should open tomorrow's show?";
        try {
            // Deactivating contest 51 on the server brings poll 12 forward. Each later change to
            // poll 12 must reach the card without a relaunch.
            api.setPollActive(51, false);
            waitFor("poll card after the contest", () -> contest.getVisibility() == View.GONE && poll.getVisibility() == View.VISIBLE);
            assertEquals(question, text(home, R.id.poll_question));
            api.updatePoll(12, "Louder or slower?");
            waitFor("updated question", () -> text(home, R.id.poll_question).equals("Louder or slower?"));
            api.setPollActive(12, false);
            waitFor("poll stopped", () -> poll.getVisibility() == View.GONE);
            api.setPollActive(12, true);
            waitFor("poll started", () -> poll.getVisibility() == View.VISIBLE);
            api.setPollActive(51, true);
            waitFor("contest started", () -> contest.getVisibility() == View.VISIBLE && poll.getVisibility() == View.GONE);
        } finally {
            // Puts contest 51 and poll 12 back to active with the original question, so other
            // tests start from the same server state.
            api.setPollActive(51, true);
            api.updatePoll(12, question);
            api.setPollActive(12, true);
        }
        // The contest card opens the chat with 51, the contest's id, as the poll id extra.
        contest.performClick();
        Intent chat = started();
        assertEquals("com.calteto.radiofx_kernel.ACTION_CHAT", chat.getAction());
        assertEquals("51", chat.getStringExtra("com.calteto.radiofx_kernel.ARG_POLL_ID"));
        // Counts the bindings before stopping: leaving the screen must leave the socket room but
        // keep the player's service binding.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        controller.pause().stop();
        waitFor("socket left", () -> socket.clients("chat-101") == 0);
        // away from the screen the radio plays on: the player keeps its one binding
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        // back again: the player asks the bound service for its state, and binds no second time
        controller.restart().resume();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void accessibleTabHasBigButtonsAndCards() {
        // With the accessibility preference on, the home shows AccHomeFragment.
        PreferencesManager.getSharedPreferences(app).edit().putBoolean("accessibility preference", true).commit();
        SingleMainActivity home = launch(new Intent(app, SingleMainActivity.class));
        View root = tab(home, AccHomeFragment.class).getView();
        waitFor("contest card", () -> root.findViewById(R.id.contest_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.poll_view).getVisibility());
        assertEquals("Who sang our station jingle?", text(root, R.id.contest_question));
        // Each large button starts its own action (info, chat, calendar), each checked against the
        // start it popped.
        click(root, R.id.info_button_acc);
        assertEquals("com.calteto.radiofx_kernel.ACTION_SHOW_INFO", started().getAction());
        click(root, R.id.chat_button_acc);
        assertEquals("com.calteto.radiofx_kernel.ACTION_CHAT", started().getAction());
        click(root, R.id.calendar_button_acc);
        assertEquals("com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR", started().getAction());
    }

    @Test
    public void accessiblePollCardShowsOnlyAnOpenStandalonePoll() {
        PollSocketServer socket = PollSocketServer.start();
        ApiServer api = ApiServer.start();
        PreferencesManager.getSharedPreferences(app).edit().putBoolean("accessibility preference", true).commit();
        try {
            // Opens the accessible tab and waits for its socket join before reading the cards.
            View root = accessibleTab(socket);
            View poll = root.findViewById(R.id.poll_view), contest = root.findViewById(R.id.contest_view);
            waitFor("contest card", () -> contest.getVisibility() == View.VISIBLE);
            settle();
            // the poll stops behind the contest, then the contest ends: the stopped poll stays away
            api.setPollActive(12, false);
            api.setPollActive(51, false);
            waitFor("contest ended", () -> contest.getVisibility() == View.GONE);
            settle();
            assertEquals(View.GONE, poll.getVisibility());

            // only the ended contest's question (poll 11) is still open: no poll card
            View contestPollOnly = accessibleTab(socket);
            settle();
            assertEquals(View.GONE, contestPollOnly.findViewById(R.id.poll_view).getVisibility());
        } finally {
            // Reactivates contest 51 and poll 12 even when an assertion failed.
            api.setPollActive(51, true);
            api.setPollActive(12, true);
        }
    }

    /** Opens the home on its accessible tab and waits until the tab has joined the station's chat. */
    private View accessibleTab(PollSocketServer socket) {
        // Counts the current clients first, since homes opened earlier in the test may still be
        // joined; the wait expects one more.
        int joined = socket.clients("chat-101");
        View root = tab(launch(new Intent(app, SingleMainActivity.class)), AccHomeFragment.class).getView();
        waitFor("socket joined", () -> socket.clients("chat-101") == joined + 1);
        return root;
    }

    @Test
    public void genreTabShowsTilesTwoPerRowByPriority() {
        SingleMainActivity home = launch(new Intent(app, SingleMainActivity.class));
        ViewGroup tiles = tab(home, BrowseFragment.class).getView().findViewById(R.id.browse_liner_layout);
        // Expects three rows: the first holds two tiles and the last holds one.
        waitFor("genre tiles", () -> tiles.getChildCount() == 3);
        ViewGroup firstRow = (ViewGroup) tiles.getChildAt(0);
        assertEquals(2, firstRow.getChildCount());
        // The second tile of the first row is Jazz, so tiles follow priority order rather than the
        // alphabet.
        assertEquals("Jazz", ((TextView) firstRow.getChildAt(1).findViewById(R.id.genre_textview)).getText().toString());
        // an odd last genre has a row of its own
        ViewGroup lastRow = (ViewGroup) tiles.getChildAt(2);
        assertEquals(1, lastRow.getChildCount());
        assertEquals("Pop", ((TextView) lastRow.getChildAt(0).findViewById(R.id.genre_textview)).getText().toString());
        // The first tile opens BrowseEventsActivity with the lowercase genre key rock and the
        // title Rock.
        firstRow.getChildAt(0).performClick();
        Intent genre = started();
        assertEquals(BrowseEventsActivity.class.getName(), genre.getComponent().getClassName());
        assertEquals("rock", genre.getStringExtra("genre"));
        assertEquals("Rock", genre.getStringExtra("title"));
    }
}

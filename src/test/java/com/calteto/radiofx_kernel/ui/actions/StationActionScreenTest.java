/*
 * Exercises CircleMenuActionActivity opened through NavigationManager for stations 101 and 102. It
 * covers the content each action shows and the player header's play command and song broadcast. It
 * also covers the chat screen's poll, contest and pinned post for signed-in and signed-out
 * listeners, and closing those cards. The rest checks a paged social feed, the coming-soon state,
 * and the info fragment hiding empty values. Server results arrive asynchronously, so checks wait
 * on visibility with waitFor or run settle first.
 */
package com.calteto.radiofx_kernel.ui.actions;

import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.CHAT;
import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.openAction;
import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.sRadioCommands;
import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.settle;
import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.station;
import static com.calteto.radiofx_kernel.ui.actions.ActionScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.model.Attributes;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.fragments.SocialMediaFragment;
import com.calteto.radiofx_kernel.ui.fragments.StationInfoFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.ApiServer;

/** The station action screen: content per action, the chat's poll, contest and pinned post, station info, social feeds. */
@RunWith(RobolectricTestRunner.class)
public class StationActionScreenTest {

    private Application app;

    @Before
    public void setUp() {
        // Station 102 is the case of a station without the social network.
        app = ActionScreens.setUp("101", "102");
    }

    private static View root(CircleMenuActionActivity activity) {
        // The decor view lets lookups reach the whole window, fragment views included.
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachActionShowsItsContentUnderThePlayerHeader() {
        // The chat action shows the chat panel and hides action_content.
        CircleMenuActionActivity chat = openAction(app, CircleMenuActionActivity.class, CHAT, "101");
        assertEquals("Lakeside College", text(root(chat), R.id.station_school_name));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.action_chat).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.action_content).getVisibility());

        // The header's play button sends PLAY. The loop keeps the last PLAY recorded, whose obj
        // map must carry the station's stream under STATION_URL.
        click(chat.findViewById(R.id.playPausebutton));
        Message play = null;
        for (Message m : sRadioCommands) if (m.what == RadioCommands.PLAY.ordinal()) play = m;
        assertEquals(station("101").getAttributes().getStream(), ((Map<?, ?>) play.obj).get(RadioService.STATION_URL));
        // A metadata_action broadcast with a metadata extra updates the header's song line once
        // the looper runs.
        app.sendBroadcast(new Intent("metadata_action").putExtra("metadata", "Ana - Jingle"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ana - Jingle", text(root(chat), R.id.station_song));

        // Each non-chat action puts its fragment into action_content and hides the chat panel.
        Object[][] cases = {
                {"com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR", EventsFragment.class},
                {"com.calteto.radiofx_kernel.ACTION_SHOW_INFO", StationInfoFragment.class},
                {"com.calteto.radiofx_kernel.ACTION_TWITTER", SocialMediaFragment.class}};
        for (Object[] c : cases) {
            CircleMenuActionActivity screen = openAction(app, CircleMenuActionActivity.class, (String) c[0], "101");
            Fragment content = screen.getSupportFragmentManager().findFragmentById(R.id.action_content);
            assertTrue(c[0] + " shows " + c[1], ((Class<?>) c[1]).isInstance(content));
            assertEquals(View.GONE, screen.findViewById(R.id.action_chat).getVisibility());
        }
    }

    @Test
    public void signedInListenerVotesEntersTheContestAndSeesThePinnedPost() {
        // Signs in before opening, so a vote goes to the server instead of opening the sign-in
        // dialog.
        String phone = ActionScreens.signIn(app);
        CircleMenuActionActivity chat = openAction(app, CircleMenuActionActivity.class, CHAT, "101");
        // Waits for all three parts, since they appear separately.
        waitFor("cards and pinned post", () -> chat.findViewById(R.id.poll_view).isShown() && chat.findViewById(R.id.contest_view).isShown()
                && chat.findViewById(R.id.fixed_item_layout).isShown());
        View root = root(chat);
        assertEquals("Which song should open tomorrow's show?", text(root, R.id.poll_question));
        assertEquals("Two concert tickets", text(root, R.id.contest_prize));
        assertEquals("Who sang our station jingle?", text(root, R.id.contest_question));
        assertEquals("DJ Ana", text(root, R.id.fixed_chat_name));
        assertEquals("**** yes, request your songs now!", text(root, R.id.fixed_chat_message));

        ViewGroup answers = (ViewGroup) chat.findViewById(R.id.answers_container);
        assertEquals(3, answers.getChildCount());
        // Picks the second of the three answers; the server's votes for poll 12 must then read
        // [122], and the second result line must begin with that answer's label.
        click(answers.getChildAt(1));
        waitFor("the results", () -> chat.findViewById(R.id.poll_items_after_vote).isShown());
        assertEquals("[122]", ApiServer.start().userState(phone).getAsJsonObject("votes").get("12").toString());
        ViewGroup results = (ViewGroup) chat.findViewById(R.id.poll_items_after_vote);
        assertEquals(3, results.getChildCount());
        assertTrue(((TextView) results.getChildAt(1)).getText().toString().startsWith("The loud one: "));

        ViewGroup contestAnswers = (ViewGroup) chat.findViewById(R.id.contest_answers_container);
        assertEquals(2, contestAnswers.getChildCount());
        // Picks the first contest answer, then enters; the server must list contest 51 among this
        // user's entries.
        click(contestAnswers.getChildAt(0));
        click(chat.findViewById(R.id.enter_contest_button));
        waitFor("the entry", () -> chat.findViewById(R.id.good_luck_text).isShown());
        assertEquals("[51]", ApiServer.start().userState(phone).get("entries").toString());
    }

    @Test
    public void signedOutVoteAsksToSignInAndClosedCardsStayHidden() {
        CircleMenuActionActivity chat = openAction(app, CircleMenuActionActivity.class, CHAT, "101");
        waitFor("cards", () -> chat.findViewById(R.id.poll_view).isShown() && chat.findViewById(R.id.contest_view).isShown());
        // Signed out, a vote opens a dialog whose sign_in button starts AuthActivity.
        click(((ViewGroup) chat.findViewById(R.id.answers_container)).getChildAt(0));
        click(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.sign_in));
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());

        // After close and cancel, the poll card is hidden and the ids 12 and 51 are kept in
        // preference sets.
        click(chat.findViewById(R.id.close));
        click(chat.findViewById(R.id.cancel));
        assertEquals(View.GONE, chat.findViewById(R.id.poll_view).getVisibility());
        assertTrue(PreferencesManager.getSharedPreferences(app).getStringSet("com.radiofx.CLOSE_POLLS", null).contains("12"));
        assertTrue(PreferencesManager.getSharedPreferences(app).getStringSet("com.radiofx.CLOSED_CONTESTS", null).contains("51"));

        CircleMenuActionActivity again = openAction(app, CircleMenuActionActivity.class, CHAT, "101");
        // The pinned post shows the chat has loaded; settle then gives the closed cards time to
        // reappear, which they must not.
        waitFor("pinned post", () -> again.findViewById(R.id.fixed_item_layout).isShown());
        settle();
        assertEquals(View.GONE, again.findViewById(R.id.poll_view).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.contest_view).getVisibility());
    }

    private View feed(String network, String stationId) {
        // Builds the action name from the network suffix and returns the view of the content
        // fragment.
        CircleMenuActionActivity screen = openAction(app, CircleMenuActionActivity.class,
                "com.calteto.radiofx_kernel.ACTION_" + network, stationId);
        return screen.getSupportFragmentManager().findFragmentById(R.id.action_content).getView();
    }

    @Test
    public void socialFeedLoadsPageByPageUntilAnEmptyPage() {
        RecyclerView list = feed("INSTAGRAM", "101").findViewById(R.id.social_list);
        // Each check scrolls to the last item so the feed asks for the next page, until seven
        // posts have loaded across pages.
        waitFor("all seven posts", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 7;
        });
        // Scrolling to the end and back must neither add posts nor move the first one.
        list.scrollToPosition(6);
        settle();
        list.scrollToPosition(0);
        settle();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Studio tour", text(list.getLayoutManager().findViewByPosition(0), R.id.social_post_text));
    }

    @Test
    public void stationWithoutTheNetworkShowsComingSoon() {
        // Station 102 has no such feed, so the list is hidden and the coming-soon view shown.
        View root = feed("INSTAGRAM", "102");
        settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.social_coming_soon).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.social_list).getVisibility());
    }

    @Test
    public void stationInfoShowsEachValueAndHidesEmptyOnes() {
        CircleMenuActionActivity info = openAction(app, CircleMenuActionActivity.class,
                "com.calteto.radiofx_kernel.ACTION_SHOW_INFO", "101");
        View root = info.getSupportFragmentManager().findFragmentById(R.id.action_content).getView();
        Attributes a = station("101").getAttributes();
        assertEquals("KCLG 88.1", text(root, R.id.station_name));
        assertEquals("Lakeside College", text(root, R.id.station_school_name));
        // Pairs each value with its text view and its label. The description has no separate
        // label, so its own view is checked for both.
        String[] values = {a.getStationPhone(), a.getStationEmail(), a.getStationWebsite(), a.getStationDescription()};
        int[][] ids = {{R.id.station_phone, R.id.station_phone_label}, {R.id.station_email, R.id.station_email_label},
                {R.id.station_website, R.id.station_website_label}, {R.id.station_description, R.id.station_description}};
        for (int i = 0; i < values.length; i++) {
            // An empty or null value expects GONE; any other value expects VISIBLE and its exact
            // text.
            int shown = TextUtils.isEmpty(values[i]) ? View.GONE : View.VISIBLE;
            assertEquals(shown, root.findViewById(ids[i][1]).getVisibility());
            if (shown == View.VISIBLE) assertEquals(values[i], text(root, ids[i][0]));
        }
        // Station 101 has a phone number, so its label must be visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.station_phone_label).getVisibility());
    }
}

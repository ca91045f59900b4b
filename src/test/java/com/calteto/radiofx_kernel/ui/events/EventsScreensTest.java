/*
 * Opens the schedule screens on the server's fixed week of shows and checks their sections, tabs,
 * rows and dialogs, along with the follow and reminder flows. setUp fixes the zone at UTC and
 * answers RadioService binds with a main-looper Messenger. It also signs out, drops followed shows
 * and stores the server's stations before any screen opens. stationSchedule opens
 * CircleMenuActionActivity for a station and keeps its controller in a field for lifecycle steps.
 * Rows are looked up only after list forces a measure and layout at a fixed size, because a
 * RecyclerView creates no rows before that.
 */
package com.calteto.radiofx_kernel.ui.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivate;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.activities.AuthActivity;
import com.calteto.radiofx_kernel.ui.activities.BrowseEventsActivity;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.adapters.events.EventSection;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.adapters.events.EventsAdapter;
import com.calteto.radiofx_kernel.ui.customviews.WeekStrip;
import com.calteto.radiofx_kernel.ui.fragments.WeekFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.ui.fragments.event.EventsFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.ShowsFollowingFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import io.realm.RealmList;

import standin.ApiServer;

/**
 * The schedule screens on the stand-in server's week of shows (data.json): station 101 has Morning
 * Rock (rock, days 0-4 at 14:00 UTC) and Campus News (news, days 0, 2, 4, 6 at 22:00 UTC); the
 * "news" genre adds Talk Back of station 103 (days 0 and 3 at 18:30 UTC); station 104 has none, and
 * Harbour FM (105, not a station of this app's group) has Harbour Hour (day 1 at 12:00 UTC).
 */
@RunWith(RobolectricTestRunner.class)
public class EventsScreensTest {

    /**
     * Application whose shadow answers service binds and collects started intents.
     */
    private Application app;
    /**
     * Controller of the schedule last opened by stationSchedule, kept so a test can pause and
     * resume it.
     */
    private ActivityController<CircleMenuActionActivity> controller;

    @Before
    public void setUp() {
        // Offsets from day() line up with the UTC times of the schedule data only while the
        // default zone is UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // spinners report a selection once laid out, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        app = RuntimeEnvironment.getApplication();
        ApiServer.start();
        // Binding the radio service returns this Messenger's binder, so screens that bind it get a
        // connection without a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // Each test starts signed out and with no followed shows, whatever an earlier test left
        // behind.
        RealmManager.realmManager().logout();
        RealmManager.realmManager().clearEventFollowing();
        // One page of up to 100 stations is fetched and stored, and the store is polled until
        // every one is in.
        RealmList<UsersMetadata> stations = ApiManager.getUsers(app, 0, 100, "", false).blockingGet().body().getData();
        RealmManager.realmManager().saveUsers(stations);
        waitFor(() -> RealmManager.realmManager().getAllStations().size() == stations.size());
    }

    @Test
    public void stationWeekHasEveryDayTabsAndATagFilter() {
        FragmentActivity activity = stationSchedule("101");
        EventsAdapter adapter = adapter(activity);
        // day 6 (22:00) lies past "now + 6 days", the day the windows used to skip
        assertEquals(6, adapter.getNumberOfSections());
        // Morning Rock covers days 0-4 and Campus News days 0, 2, 4 and 6, so day 5 is the only
        // day without a section.
        assertDays(adapter.getCurrentItems(), 0, 1, 2, 3, 4, 6);
        assertNotNull(adapter.getSectionForDate(day(6)));
        // The week strip's pager holds a single week page.
        assertEquals(1, ((ViewPager) view(activity, R.id.weekList)).getAdapter().getCount());

        TabLayout tabs = (TabLayout) view(activity, R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(5, tabs.getTabCount());
        // The news tab leaves Campus News alone: four sections for days 0, 2, 4 and 6, and no
        // Morning Rock row.
        tab(tabs, "news").select();
        waitFor(() -> adapter(activity).getNumberOfSections() == 4);
        assertDays(adapter(activity).getCurrentItems(), 0, 2, 4, 6);
        assertNotNull(row(activity, "Campus News"));
        assertNull(row(activity, "Morning Rock"));
        // back from another screen (e.g. sign-in): the week is fetched again, tabs are not doubled
        controller.pause().stop().start().resume();
        // Six sections again means the news filter was dropped on return, and the selected tab
        // reads All.
        waitFor(() -> adapter(activity).getNumberOfSections() == 6);
        assertEquals(5, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        // one divider, beside the sticky headers' own decoration
        assertEquals(2, ((RecyclerView) view(activity, R.id.recyclerView)).getItemDecorationCount());
    }

    @Test
    public void pickingADayScrollsToItOrSaysThereIsNothing() {
        FragmentActivity activity = stationSchedule("101");
        WeekStrip strip = weekStrip(activity);
        // Child 6 of the strip is the cell for today plus six.
        strip.getChildAt(6).performClick();
        // A list 40 pixels tall lays out only its top rows, so the first visible position shows
        // where the tap scrolled to.
        RecyclerView list = list(activity, 40);
        EventsAdapter adapter = adapter(activity);
        // The section's list index is mapped to its adapter position before the comparison.
        int position = adapter.getSectionIndex(adapter.getSectionForDate(day(6)).getListIndex());
        assertEquals(position, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(7, strip.getChildCount());

        // Day 5 has no shows of this station, so tapping it gives a toast instead of a scroll.
        strip.getChildAt(5).performClick();
        assertEquals("No events available for the selected date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyWeeksShowWorkInProgress() {
        // Station 104 has no shows, so stationSchedule does not wait for sections, and a
        // placeholder replaces the content.
        FragmentActivity activity = stationSchedule("104");
        waitFor(() -> view(activity, R.id.work_in_progress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.contentView).getVisibility());
    }

    @Test
    public void genreScheduleSpansStationsWithoutTabs() {
        // The genre screen is opened with the genre and title extras.
        Intent intent = new Intent(app, BrowseEventsActivity.class).putExtra("genre", "news").putExtra("title", "News");
        FragmentActivity activity = Robolectric.buildActivity(BrowseEventsActivity.class, intent).setup().get();
        // Talk Back on days 0 and 3 plus Campus News on days 0, 2, 4 and 6 give five days: 0, 2,
        // 3, 4 and 6.
        waitFor(() -> adapter(activity) != null && adapter(activity).getNumberOfSections() == 5);
        assertDays(adapter(activity).getCurrentItems(), 0, 2, 3, 4, 6);
        assertEquals("News", activity.getTitle().toString());
        // Across stations there is no tab row; each row names its own station instead.
        assertEquals(View.GONE, view(activity, R.id.tabLayout).getVisibility());
        assertEquals("Maple Campus", text(row(activity, "Talk Back"), R.id.event_station));
        assertEquals("Lakeside College", text(row(activity, "Campus News"), R.id.event_station));
    }

    @Test
    public void detailsShowTheShowAndRefuseAReminderForAPastTime() {
        FragmentActivity activity = stationSchedule("101");
        // the times are shown in this device's zone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        row(activity, "Campus News").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The zone is restored once the details are built, so the later day() checks stay in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        EventDetailFragment details = (EventDetailFragment) fragment(activity, EventDetailFragment.class);
        View v = details.getView();
        assertEquals("Campus News", text(v, R.id.event_name));
        // There is one line per airing, and Campus News airs on four days. Its 22:00 UTC start
        // reads 00:00 at GMT+02:00, followed by a word and a bracketed value with a slash.
        String[] times = text(v, R.id.event_time).split("\n");
        assertEquals(4, times.length);
        assertTrue(times[0], times[0].matches("00:00 - \\w+\\(\\w+/\\d\\d\\)"));
        assertEquals("What happened on campus today.", text(v, R.id.event_description));
        assertEquals("news", text(v, R.id.event_tags));
        assertEquals("Ben Cole  Dee Park", text(v, R.id.event_hosts));
        assertEquals(app.getString(R.string.follow_show), text(v, R.id.button_follow));
        // Following while signed out opens the sign-in prompt instead of following.
        v.findViewById(R.id.button_follow).performClick();
        assertSignInAsked();

        // After returning from the details, the list is awaited so the next adapter read sees the
        // full week.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> adapter(activity).getNumberOfSections() == 6);

        // The first show in the list is opened for a date seven days back, so setting a reminder
        // is refused with a toast.
        GregorianCalendar lastWeek = new GregorianCalendar();
        lastWeek.add(Calendar.DATE, -7);
        Event show = adapter(activity).getCurrentItems().get(0).getEvents().get(0).getEvent();
        ((CircleMenuActionActivity) activity).showEventDetails(new EventWrapper(lastWeek, show), null);
        shadowOf(Looper.getMainLooper()).idle();
        fragment(activity, EventDetailFragment.class).getView().findViewById(R.id.button_set_alert).performClick();
        assertEquals("Event already passed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followNeedsSignInThenStoresAndSubscribes() {
        FragmentActivity activity = stationSchedule("101");
        row(activity, "Morning Rock").findViewById(R.id.follow_iv).performClick();
        AlertDialog dialog = assertSignInAsked();
        // Accepting the prompt starts sign-in. Intents started earlier are skipped until the
        // AuthActivity one, which must carry LOG_IN.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        while (!AuthActivity.class.getName().equals(signIn.getComponent().getClassName()))
            signIn = shadowOf(activity).getNextStartedActivity();
        assertTrue(signIn.getBooleanExtra("LOG_IN", false));
        assertFalse(RealmManager.realmManager().isFollowingEvent("1"));

        // Once signed in, the follow icon stores the follow of show 1 on the device, and the
        // server's follows list grows to one.
        String username = signIn();
        View row = row(activity, "Morning Rock");
        row.findViewById(R.id.follow_iv).performClick();
        assertTrue(RealmManager.realmManager().isFollowingEvent("1"));
        waitFor(() -> ApiServer.start().userState(username).getAsJsonArray("follows").size() == 1);

        // In the details, the button reads stop following and undoes the follow on both the device
        // and the server.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View details = fragment(activity, EventDetailFragment.class).getView();
        assertEquals(app.getString(R.string.stop_following), text(details, R.id.button_follow));
        details.findViewById(R.id.button_follow).performClick();
        assertEquals(app.getString(R.string.follow_show), text(details, R.id.button_follow));
        assertFalse(RealmManager.realmManager().isFollowingEvent("1"));
        waitFor(() -> ApiServer.start().userState(username).getAsJsonArray("follows").size() == 0);
    }

    @Test
    public void reminderIsSetWithItsAlarmAndOffDeletesBoth() {
        FragmentActivity activity = stationSchedule("101");
        // Day 6 is used so the show lies in the future at any hour of the test run; its first
        // event's start gives the expected times.
        EventSection lastDay = adapter(activity).getSectionForDate(day(6));
        long start = lastDay.getEvents().get(0).getEventDate().getTimeInMillis();
        View bell = row(activity, "Campus News", lastDay.getListIndex()).findViewById(R.id.reminder);

        bell.performClick();
        // Spinner position 1 sets the reminder five minutes early, so a 22:00 start gives 21:55,
        // and the alarm is scheduled at that same instant.
        answerReminderDialog(1);
        EventReminder reminder = RealmManager.realmManager().getEventReminder("2");
        assertEquals(start - 5 * 60_000L, reminder.getTime());
        AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
        assertEquals(start - 5 * 60_000L, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // Position 0 turns the reminder off, deleting both the stored reminder and its alarm.
        bell.performClick();
        answerReminderDialog(0);
        assertNull(RealmManager.realmManager().getEventReminder("2"));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void followedShowsListTheirTimesAndStations() {
        signIn();
        row(stationSchedule("101"), "Campus News").findViewById(R.id.follow_iv).performClick();
        // a show of Harbour FM, a station of another group that this app does not store
        EventFollowing harbour = new EventFollowing();
        // Event 5 is followed on the device only; its station is not among the stored ones.
        harbour.setEventId("5");
        RealmManager.realmManager().saveEventFollowing(harbour);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationManager.getInstance().sendToShowsFollowing(home);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment following = fragment(home, ShowsFollowingFragment.class);
        // The rows come from the server after the screen opens, so the item count is polled.
        waitFor(() -> count(following) == 5);
        assertEquals(View.GONE, home.findViewById(R.id.search_bar_container).getVisibility());
        // A list 4000 pixels tall lays out the rows, and each must carry both a name and a station
        // view or text fails. The map keeps one entry per title, so repeated airings collapse into
        // one.
        RecyclerView list = list(following.getView(), 4000);
        Map<String, String> stations = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            stations.put(text(list.getChildAt(i), R.id.event_name), text(list.getChildAt(i), R.id.event_station));
        }
        // Harbour Hour shows an empty station name because its station is not stored.
        assertEquals(Map.of("Campus News", "Lakeside College", "Harbour Hour", ""), stations);
    }

    // ---- steps ----

    private AlertDialog assertSignInAsked() {
        // Requires the latest dialog to be showing the sign-in message, and returns it so the
        // caller can answer it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.sign_in_to_shows_following),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void answerReminderDialog(int timePosition) {
        // With real spinner selection turned on in setUp, the spinner reports its selection only
        // after a layout. So the dialog is measured 480 pixels wide and laid out before Set is
        // clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.time_spinner)).setSelection(timePosition);
        View content = dialog.getWindow().getDecorView();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as the app does; waits for the follow sync of sign-in, seen as an unknown show's follow dropped. */
    private String signIn() {
        EventFollowing unknown = new EventFollowing();
        unknown.setEventId("999");
        RealmManager.realmManager().saveEventFollowing(unknown);
        // A new token name on each call creates a new account, so no follows from another test are
        // attached to it.
        ApiResponseActivate account = ApiManager.registerWithFacebook(app, "events-" + System.nanoTime()).blockingGet().body();
        RealmManager.realmManager().saveUser(app, account.getData(), account.getMeta(), null, null);
        waitFor(() -> RealmManager.realmManager().isUserLoggedIn() && !RealmManager.realmManager().isFollowingEvent("999"));
        return account.getData().getAttributes().getUsername();
    }

    private FragmentActivity stationSchedule(String stationId) {
        // NavigationManager starts the screen from the application, so the intent is taken from
        // the application's shadow and built with a controller kept in the field.
        NavigationManager.getInstance().sendToCalendarScreen(app, CircleMenuActionActivity.ACTION_SHOW_CALENDAR,
                RealmManager.realmManager().getStationById(stationId));
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(CircleMenuActionActivity.class, intent).setup();
        FragmentActivity activity = controller.get();
        // Station 104 gets no sections, so waiting for them would time out.
        if (!"104".equals(stationId))
            waitFor(() -> adapter(activity) != null && adapter(activity).getNumberOfSections() > 0);
        return activity;
    }

    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // Returns the first fragment of the given type in the activity's fragment manager, and
        // fails the test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        fail("no " + type.getSimpleName());
        return null;
    }

    private static View view(FragmentActivity activity, int id) {
        return fragment(activity, EventsFragment.class).getView().findViewById(id);
    }

    private static EventsAdapter adapter(FragmentActivity activity) {
        // Null until the screen has set an adapter, which is why stationSchedule checks for null
        // before counting sections.
        return (EventsAdapter) ((RecyclerView) view(activity, R.id.recyclerView)).getAdapter();
    }

    private static WeekStrip weekStrip(FragmentActivity activity) {
        Fragment events = fragment(activity, EventsFragment.class);
        // The strip sits inside a WeekFragment among EventsFragment's child fragments.
        for (Fragment f : events.getChildFragmentManager().getFragments())
            if (f instanceof WeekFragment)
                return f.getView().findViewById(R.id.weekStrip);
        fail("no week page");
        return null;
    }

    private static RecyclerView list(FragmentActivity activity, int height) {
        return list(fragment(activity, EventsFragment.class).getView(), height);
    }

    private static RecyclerView list(View parent, int height) {
        RecyclerView list = parent.findViewById(R.id.recyclerView);
        // Forces a measure and layout at 480 pixels by height, so the RecyclerView creates rows
        // for exactly that space; a small height leaves only the top rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    private static int count(Fragment fragment) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        // Zero while no adapter is set, so a wait on the count keeps polling.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The first row of this show (in the section with this list index, if given), or null. */
    private static View row(FragmentActivity activity, String title, int... listIndex) {
        // With a list index, the section's adapter position is the start, so only rows at or after
        // that section match; without one the search starts at the top.
        int from = listIndex.length > 0 ? adapter(activity).getSectionIndex(listIndex[0]) : 0;
        RecyclerView list = list(activity, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View name = child.findViewById(R.id.event_name);
            if (name != null && title.contentEquals(((TextView) name).getText()) && list.getChildAdapterPosition(child) >= from)
                return child;
        }
        // Null also when the row lies below the 4000 pixels that were laid out.
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static TabLayout.Tab tab(TabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (title.contentEquals(tabs.getTabAt(i).getText()))
                return tabs.getTabAt(i);
        fail("no tab " + title);
        return null;
    }

    private static GregorianCalendar day(int offset) {
        // Midnight of today plus offset in the default zone: at 15:30 on the 10th, day(2) is 00:00
        // on the 12th.
        GregorianCalendar now = new GregorianCalendar();
        GregorianCalendar day = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        day.add(Calendar.DATE, offset);
        return day;
    }

    private static void assertDays(List<EventSection> sections, int... offsets) {
        // Section dates are compared in order, as instants, against those midnights.
        assertEquals(offsets.length, sections.size());
        for (int i = 0; i < offsets.length; i++)
            assertEquals(day(offsets[i]).getTimeInMillis(), sections.get(i).getDate().getTimeInMillis());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls the same way as the auth helpers but for up to 300 rounds, about fifteen seconds.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}

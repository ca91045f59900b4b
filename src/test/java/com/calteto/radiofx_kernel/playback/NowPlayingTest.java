/*
 * Tests the Now Playing screen together with RadioService. Before each test the service is created
 * and its binder is registered, so NowPlayingActivity connects to it when opened. station() stores
 * a station through RealmManager, and open() builds the screen for its id. Playback progress is
 * read from the app's broadcasts with the ACTION_PLAYBACK_ prefix, which statuses() and last()
 * reduce to names such as STARTED or PAUSED. waitFor moves the main looper forward in steps while
 * the servers, loaders and player work on their own threads. The stream, API and poll servers
 * start once for the class, and the service is unbound and destroyed after each test.
 */
package com.calteto.radiofx_kernel.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.NowPlayingActivity;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import io.realm.RealmList;
import standin.ApiServer;
import standin.PollSocketServer;
import standin.StreamServer;

/**
 * The Now Playing screen and the bound RadioService playing the stand-in stream server's stations
 * with ExoPlayer: one test per job of the playback issue.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    /**
     * For example, the broadcast "com.calteto.radiofx_kernel.ACTION_PLAYBACK_PAUSED" reads as
     * PAUSED once statuses() removes this prefix.
     */
    private static final String PREFIX = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_";

    private Application mApp;
    /**
     * The test keeps the same controller so it can tear down the service the screens were bound
     * to, and read its fields by reflection.
     */
    private ServiceController<RadioService> mService;

    @BeforeClass
    public static void startServers() {
        StreamServer.start();
        ApiServer.start();
        PollSocketServer.start();
    }

    @Before
    public void bindRadioService() {
        mApp = RuntimeEnvironment.getApplication();
        // The service is only created, not started; screens reach it through the binder.
        mService = Robolectric.buildService(RadioService.class).create();
        // This is registered before any screen opens, so each bindService call for RadioService
        // receives this binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, RadioService.class),
                mService.get().onBind(new Intent(mApp, RadioService.class)));
    }

    @After
    public void stopRadioService() {
        // The service is unbound before it is destroyed, and idle() then runs the teardown work it
        // posted.
        mService.unbind().destroy();
        idle();
    }

    @Test
    public void playsAStationThroughItsM3uPlaylist() {
        // With isPlaying false the screen asks the service to play this station.
        ActivityController<NowPlayingActivity> screen = open(station("201", "playlist/201.m3u"), false);
        waitFor("playback", () -> statuses().contains("STARTED"));

        // Exactly one broadcast is expected: reading the m3u and starting its stream must send
        // neither ERROR nor a second STARTED.
        assertEquals("[STARTED]", statuses().toString());
        ImageView button = screen.get().findViewById(R.id.playPauseButton);
        assertEquals(R.drawable.pause, drawableOf(button));
        assertTrue(button.isEnabled());
    }

    @Test
    public void pauseAndResumeFromTheButtonTheNotificationAndAudioFocus() throws Exception {
        UsersMetadata station = station("202", "stream/202");
        ActivityController<NowPlayingActivity> first = open(station, false);
        waitFor("playback", () -> statuses().contains("STARTED"));
        // away and back: the screen still listens once
        int receivers = shadowOf(mApp).getReceiversForIntent(new Intent(PREFIX + "PAUSED")).size();
        // pause, stop, restart and resume take the screen away and back without destroying it.
        first.pause().stop().restart().resume();
        assertEquals(receivers, shadowOf(mApp).getReceiversForIntent(new Intent(PREFIX + "PAUSED")).size());
        // This second screen opens with isPlaying true for the same station, and the test then
        // waits for a second broadcast.
        ActivityController<NowPlayingActivity> second = open(station, true);
        waitFor("state sync", () -> statuses().size() == 2);

        second.get().findViewById(R.id.playPauseButton).performClick();
        waitFor("pause", () -> last().equals("PAUSED"));
        // A pause started from the second screen must update the first one as well.
        for (ActivityController<NowPlayingActivity> screen : List.of(first, second)) {
            assertEquals(R.drawable.play, drawableOf(screen.get().findViewById(R.id.playPauseButton)));
            // The paused text joins the school name and a fixed message, e.g. "School 202 :
            // Station Paused...".
            assertEquals("School 202 : Station Paused...", text(screen, R.id.trackName));
        }

        first.get().findViewById(R.id.playPauseButton).performClick();
        waitFor("resume", () -> last().equals("STARTED"));
        assertEquals(R.drawable.pause, drawableOf(second.get().findViewById(R.id.playPauseButton)));

        // The first notification action toggles playback: it pauses here and plays in the next
        // step.
        notification().actions[0].actionIntent.send();
        waitFor("notification pause", () -> last().equals("PAUSED"));
        notification().actions[0].actionIntent.send();
        waitFor("notification play", () -> last().equals("STARTED"));

        // This is the listener the service passed with its last focus request; calling it directly
        // acts as the system would.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audioManager()).getLastAudioFocusRequest().listener;
        // A transient loss must pause playback, and AUDIOFOCUS_GAIN must start it again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor("focus loss", () -> last().equals("PAUSED"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor("focus gain", () -> last().equals("STARTED"));
    }

    @Test
    public void theWifiLockIsHeldWhileStreamingAndFreedByAPause() throws Exception {
        open(station("209", "stream/209"), false);
        waitFor("playback", () -> statuses().contains("STARTED"));
        // a second station played over the first
        open(station("210", "stream/210"), false);
        waitFor("second playback", () -> statuses().size() == 2);
        // Neither object is exposed, so the test reads the service's mRadioManager and then its
        // wifiLock field by reflection.
        WifiManager.WifiLock lock = ReflectionHelpers.getField(
                ReflectionHelpers.getField(mService.get(), "mRadioManager"), "wifiLock");
        // The lock must still be held after a second station replaced the first.
        assertTrue(lock.isHeld());

        notification().actions[0].actionIntent.send();
        waitFor("pause", () -> last().equals("PAUSED"));
        assertFalse(lock.isHeld());
        notification().actions[0].actionIntent.send();
        waitFor("resume", () -> last().equals("STARTED"));
        assertTrue(lock.isHeld());
    }

    @Test
    public void aPauseWhileAPlaylistIsReadWinsAndPlaylistsMayHaveAQuery() throws Exception {
        // This binds directly with a playlist URL in the intent, without a screen; each command is
        // a Message whose what is a RadioCommands ordinal.
        Messenger radio = new Messenger(mService.get().onBind(new Intent(mApp, RadioService.class)
                .putExtra(RadioService.STATION_URL, StreamServer.BASE_URL + "playlist/211.m3u")));
        radio.send(Message.obtain(null, RadioCommands.PLAY.ordinal()));
        // PAUSE arrives while the playlist is still being fetched and read.
        radio.send(Message.obtain(null, RadioCommands.PAUSE.ordinal()));
        // The test waits three seconds of real time while driving the looper; afterwards only
        // PAUSED may have been sent, with no STARTED.
        long end = System.currentTimeMillis() + 3000;
        waitFor("the playlist read", () -> System.currentTimeMillis() > end);
        assertEquals("[PAUSED]", statuses().toString());

        // Message.obj carries a map with the station's URL and name, so PLAY can switch to another
        // station.
        radio.send(Message.obtain(null, RadioCommands.PLAY.ordinal(), play("stream/211")));
        waitFor("playback", () -> last().equals("STARTED"));
        radio.send(Message.obtain(null, RadioCommands.PAUSE.ordinal()));
        waitFor("pause", () -> last().equals("PAUSED"));
        // paused, a playlist link with a query string is still read as a playlist
        radio.send(Message.obtain(null, RadioCommands.PLAY.ordinal(), play("playlist/211.pls?src=app")));
        // The test waits for any status after PAUSED and then requires STARTED, so an ERROR fails
        // here.
        waitFor("playlist playback", () -> !last().equals("PAUSED"));
        assertEquals("STARTED", last());
    }

    /**
     * For example, play("stream/211") maps STATION_URL to StreamServer.BASE_URL + "stream/211" and
     * STATION_NAME to "Test FM 211".
     */
    private static Map<String, String> play(String path) {
        Map<String, String> station = new HashMap<>();
        station.put(RadioService.STATION_URL, StreamServer.BASE_URL + path);
        station.put(RadioService.STATION_NAME, "Test FM 211");
        return station;
    }

    @Test
    public void showsTheStreamTitlesOfAPlsStation() {
        ActivityController<NowPlayingActivity> screen = open(station("203", "playlist/203.pls"), false);
        TextView track = screen.get().findViewById(R.id.trackName);
        // Before any stream title arrives, the line shows the school and the station name.
        assertEquals("School 203 : Test FM 203", track.getText().toString());
        List<String> shown = new ArrayList<>();
        // The watcher records every text the track line takes from this point on, in order.
        track.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        // The test waits for title index 1 and then requires index 0 to be the first text shown,
        // so the titles must appear in order.
        waitFor("second title", () -> shown.contains(StreamServer.songTitle("203", 1)));
        assertEquals(StreamServer.songTitle("203", 0), shown.get(0));
        assertTrue(statuses().contains("STARTED"));
    }

    @Test
    public void unreachableStreamsAndEmptyPlaylistsEndInError() {
        // StreamServer serves nothing under this path, so the stream cannot be opened.
        ActivityController<NowPlayingActivity> missing = open(station("204", "missing/204"), false);
        waitFor("error", () -> statuses().contains("ERROR"));
        assertEquals("[ERROR]", statuses().toString());
        View button = missing.get().findViewById(R.id.playPauseButton);
        assertFalse(button.isEnabled());
        // On error the button is disabled and dimmed to an alpha of 0.6.
        assertEquals(0.6f, button.getAlpha(), 0.001f);
        // statuses() accumulates across the test, so after the next error it holds two entries.
        missing.pause().stop().destroy();

        // A .pls with no entries must end in ERROR as well.
        ActivityController<NowPlayingActivity> empty = open(station("205", "playlist/empty.pls"), false);
        waitFor("second error", () -> statuses().size() == 2);
        assertEquals("[ERROR, ERROR]", statuses().toString());
        assertFalse(empty.get().findViewById(R.id.playPauseButton).isEnabled());
    }

    @Test
    public void foregroundNotificationFollowsThePlaybackAndOpensTheHome() throws Exception {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(mApp.getString(R.string.default_notification_channel_id));
        // The playback channel must have low importance, and the channel named by
        // smarttones_channel_name must exist.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertNotNull(manager.getNotificationChannel(mApp.getString(R.string.smarttones_channel_name)));

        open(station("206", "stream/206"), false);
        // Right after opening, before the stream starts, the foreground notification reads
        // "Connecting..." and has no actions.
        Notification connecting = shadowOf(mService.get()).getLastForegroundNotification();
        assertEquals("Connecting...", connecting.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(channel.getId(), connecting.getChannelId());
        assertNull(connecting.actions);

        waitFor("playback", () -> statuses().contains("STARTED"));
        // Once playback starts, the title is the station name, and the action label follows the
        // state: Pause while playing, Play after the pause.
        assertEquals("Test FM 206", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pause", notification().actions[0].title.toString());
        notification().actions[0].actionIntent.send();
        waitFor("pause", () -> last().equals("PAUSED"));
        assertEquals("Play", notification().actions[0].title.toString());

        // getSavedIntent returns the intent wrapped by the PendingIntent that runs when the
        // notification is tapped.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void volumeSliderShareAndFavourite() {
        ActivityController<NowPlayingActivity> screen = open(station("207", "stream/207"), true);
        AudioManager audio = audioManager();
        SeekBar volume = screen.get().findViewById(R.id.seekBar);
        // The slider's maximum must equal the maximum volume of the music stream.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The volume is set on AudioManager and Settings.System.CONTENT_URI is then notified; the
        // slider must follow to 3.
        mApp.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(3, volume.getProgress());
        // Calling the listener with fromUser true drives the other direction, from the slider to
        // the stream volume.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 5, true);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        screen.get().findViewById(R.id.share).performClick();
        // The share button starts a chooser, and the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hey! I'm listening to Test FM 207 " + mApp.getString(R.string.app_name)
                + ". Join me https://play.google.com/store/apps/details?id=" + mApp.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        Toolbar toolbar = screen.get().findViewById(R.id.toolbar);
        // A return of true means the menu item was handled; the flag is stored asynchronously,
        // hence the waitFor.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.favorite, 0));
        waitFor("favourite", () -> RealmManager.realmManager().getStationById("207").getAttributes().isFavorite());
    }

    @Test
    public void wheelCallBannersAndDeepLink() {
        // Two banner URLs let the pager rotate from item 0 to item 1.
        ActivityController<NowPlayingActivity> screen = open(station("208", "stream/208",
                ApiServer.BASE_URL + "images/banner-101.png", ApiServer.BASE_URL + "images/banner-101.png"), true);
        waitFor("banner rotation", () -> ((ViewPager) screen.get().findViewById(R.id.banner_pager)).getCurrentItem() == 1);
        // paused and resumed without stopping: the earlier rotation timer ends
        Timer rotation = ReflectionHelpers.getField(screen.get(), "mTimer");
        screen.pause().resume();
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, which is
        // how the assertion detects that the earlier timer ended.
        assertThrows(IllegalStateException.class, () -> rotation.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));

        // Tapping the centre shows the wheel and hides the play button.
        screen.get().findViewById(R.id.circleMenuCenter).performClick();
        CircleMenuLayout wheel = screen.get().findViewById(R.id.circularMenu);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.playPauseButton).getVisibility());

        // Child 4 opens the action screen for station info, and child 3 first asks for the
        // CALL_PHONE permission.
        wheel.getChildAt(4).performClick();
        assertActionScreen("com.calteto.radiofx_kernel.ACTION_SHOW_INFO");

        wheel.getChildAt(3).performClick();
        assertEquals(List.of(Manifest.permission.CALL_PHONE),
                List.of(shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions));
        // This takes off the queue any activity the click started, so the later read sees only the
        // call.
        shadowOf(mApp).getNextStartedActivity();
        shadowOf(mApp).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered as granted under request code 2, after which a dialog must be
        // showing.
        screen.get().onRequestPermissionsResult(2, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        wheel.getChildAt(3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone "15555550" + "208" gives 15555550208, dialled with a leading plus.
        assertEquals(Uri.parse("tel:+15555550208"), call.getData());

        // Every wheel item must start an activity or show a new dialog, and any web link it opens
        // must use https.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            wheel.getChildAt(i).performClick();
            idle();
            Intent opened = shadowOf(mApp).getNextStartedActivity();
            assertTrue("wheel item " + i, opened != null || ShadowDialog.getLatestDialog() != before);
            if (opened != null && Intent.ACTION_VIEW.equals(opened.getAction())) {
                assertEquals("https", opened.getData().getScheme());
            }
        }

        // The func=calendar parameter makes the screen open the calendar action screen as well.
        Intent deepLink = NowPlayingActivity.getCallingIntent(mApp, "208", true)
                .setData(Uri.parse("https://radiofx.example/station?func=calendar"));
        Robolectric.buildActivity(NowPlayingActivity.class, deepLink).setup();
        assertActionScreen("com.calteto.radiofx_kernel.ACTION_SHOW_CALENDAR");
        // a link without a function opens just this screen
        deepLink.setData(Uri.parse("https://radiofx.example/station"));
        Robolectric.buildActivity(NowPlayingActivity.class, deepLink).setup();
        // Without func, no further activity is started.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    private void assertActionScreen(String action) {
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CircleMenuActionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(action, next.getAction());
    }

    /** Stores a station the way the app stores the server's list, streaming from {@code path}. */
    private static UsersMetadata station(String id, String path, String... banners) {
        // The station is named "Test FM <id>" with school "School <id>" and phone "15555550<id>",
        // streams from StreamServer.BASE_URL + path, and lists its banners as a JSON array, empty
        // when none are given.
        String json = "{\"id\":\"" + id + "\",\"type\":\"station\",\"attributes\":{\"stationName\":\"Test FM " + id
                + "\",\"stationSchool\":\"School " + id + "\",\"stationTheme\":\"#1E88E5\",\"stationPhone\":\"15555550" + id
                + "\",\"stationChatId\":\"chat-101\",\"stream\":\"" + StreamServer.BASE_URL + path
                + "\",\"ads\":{\"banners\":" + new Gson().toJson(banners) + "}}}";
        RealmList<UsersMetadata> list = new RealmList<>();
        list.add(new Gson().fromJson(json, UsersMetadata.class));
        // saveUsers may finish later, so the test waits until the station can be found and then
        // returns the stored copy.
        RealmManager.realmManager().saveUsers(list);
        waitFor("stored station", () -> RealmManager.realmManager().getStationById(id) != null);
        return RealmManager.realmManager().getStationById(id);
    }

    private ActivityController<NowPlayingActivity> open(UsersMetadata station, boolean isPlaying) {
        ActivityController<NowPlayingActivity> screen = Robolectric.buildActivity(NowPlayingActivity.class,
                NowPlayingActivity.getCallingIntent(mApp, station.getId(), isPlaying)).setup();
        idle();
        return screen;
    }

    /** The playback broadcasts sent so far, as STARTED, PAUSED, ERROR or NONE. */
    private List<String> statuses() {
        // getBroadcastIntents lists every broadcast sent since the test began, in order; any
        // further "PLAYBACK_" in the rest of the action is removed too.
        List<String> statuses = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (intent.getAction().startsWith(PREFIX)) {
                statuses.add(intent.getAction().substring(PREFIX.length()).replace("PLAYBACK_", ""));
            }
        }
        return statuses;
    }

    private String last() {
        List<String> statuses = statuses();
        // It returns an empty string when nothing has been sent, so last().equals(...) cannot
        // throw.
        return statuses.isEmpty() ? "" : statuses.get(statuses.size() - 1);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // This returns the notification posted with id 27, as NotificationManager keeps it.
        return shadowOf(manager).getNotification(27);
    }

    private AudioManager audioManager() {
        return (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
    }

    private static int drawableOf(ImageView view) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which can be
        // compared with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(ActivityController<NowPlayingActivity> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private static void idle() {
        // This runs only the tasks already due and does not move the looper clock, unlike waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock (ExoPlayer's too) while the servers and loaders work. */
    private static void waitFor(String what, BooleanSupplier done) {
        // There is a 60-second real-time deadline; each pass moves the looper forward 100 ms and
        // sleeps 20 ms so other threads can progress.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Bound service that owns playback, audio focus and the foreground notification for the radio.
 * Clients send commands through the Messenger, and RadioCommandHandler maps them to play, resume
 * or pause, which request audio focus and drive RadioPlaybackManager. The manager reports back
 * through the RadioPlayerCallback methods here: each status change updates the notification and is
 * rebroadcast as an app-level action, and ICY titles are rebroadcast under METADATA_ACTION. The
 * station fields are first filled from the bind intent and are replaced by any PLAY message that
 * carries a station map.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;

import java.util.Map;

import javax.inject.Inject;

public class RadioService extends Service implements RadioPlaybackManager.RadioPlayerCallback, AudioManager.OnAudioFocusChangeListener {

    public static final String METADATA_ACTION = "metadata_action";
    public static final String METADATA = "metadata";
    private String mStationLogoUrl;


    @Inject
    GlobalAppToggle mGlobalAppToggle;

    /**
     * The Handler takes the looper of the thread that constructs the service, the main thread.
     * Commands therefore run there, which updateNotification's main-thread check in
     * RadioNotificationManager needs.
     */
    final Messenger mMessenger = new Messenger(new RadioCommandHandler());
    private RadioPlaybackManager mRadioManager;
    private String mCurrentStationUrl;
    private String mCurrentStationName;
    private String mCurrentStationSchool;
    /**
     * True between startForeground and stopForeground. It decides whether updateNotification
     * starts the foreground or only reposts.
     */
    private boolean isForegroundNotificationStarted;
    private RadioNotificationManager mRadioNotificationManager;
    /**
     * Set when play() registers the notification receiver. onUnbind uses it to undo that setup
     * only once.
     */
    private boolean isNotificationReceiverRegistered;
    /**
     * Records a focus loss, so that only a regain following a loss resumes playback.
     */
    private boolean isAudioFocusLost;
    private AudioManager mAudioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to come first, because mGlobalAppToggle is read when the notification
        // manager is built two lines below.
        DaggerCore.getComponent().inject(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mRadioManager = new RadioPlaybackManager(getApplicationContext());
        mRadioManager.setRadioPlayerCallback(this);
        mRadioNotificationManager = new RadioNotificationManager(this, mGlobalAppToggle.isSingleStation());
        RadioNotificationManager.createNotificationChannels(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onBind once per distinct intent, so later binds with an equal intent do
        // not refresh these fields.
        mCurrentStationUrl = intent.getStringExtra(STATION_URL);
        mCurrentStationName = intent.getStringExtra(STATION_NAME);
        mCurrentStationSchool = intent.getStringExtra(STATION_SCHOOL);

        mStationLogoUrl = intent.getStringExtra(STATION_LOGO);
        return mMessenger.getBinder();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AUDIOFOCUS_LOSS and LOSS_TRANSIENT are handled the same way, by pausing. Any other focus
        // change does nothing here.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isAudioFocusLost) {
                    resume();
                }
                isAudioFocusLost = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                isAudioFocusLost = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                isAudioFocusLost = true;
                break;
        }
    }

    @Override
    public void onPlaybackStatusChanged(RadioStatus radioStatus) {
        // The notification is updated first, then the broadcast is sent. CONNECTING and STOPPED
        // update the notification but send no broadcast.
        updateNotification(radioStatus, mCurrentStationName, mCurrentStationSchool, mStationLogoUrl);
        String action = null;
        switch (radioStatus) {
            case PLAYING:
                action = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_STARTED";
                break;
            case PAUSED:
                action = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_PAUSED";
                break;
            case ERROR:
                action = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_ERROR";
                break;
            case NONE:
                action = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_NONE";
                break;
        }
        if (action != null)
            sendBroadcast(new Intent(action));
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onMetadataUpdated(String metaData) {
        Intent intent = new Intent(METADATA_ACTION);
        intent.putExtra(METADATA, metaData);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // stop releases the player and the Wi-Fi lock. It sends no status change, so this does not
        // touch the notification.
        super.onDestroy();
        mRadioManager.stop();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Undoes what play() set up: gives up focus, removes the notifications and unregisters the
        // receiver. super returns false, so onRebind is not requested.
        if (isNotificationReceiverRegistered) {
            mAudioManager.abandonAudioFocus(this);
            mRadioNotificationManager.hideNotification();
            unregisterReceiver(mRadioNotificationManager);
            isNotificationReceiverRegistered = false;
        }
        return super.onUnbind(intent);
    }

    private void play(String streamingUrl) {
        // Without a URL there is nothing to play, so no focus is taken that onUnbind would keep.
        if (streamingUrl == null) {
            return;
        }
        int audioFocusRequest = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Without granted focus nothing is registered and playback does not start.
        if (audioFocusRequest != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        // Registered once, so the notification's Play and Pause broadcasts reach
        // RadioNotificationManager.onReceive, which calls back into resume and pause here.
        if (!isNotificationReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(RadioNotificationManager.ACTION_PAUSE);
            intentFilter.addAction(RadioNotificationManager.ACTION_PLAY);
            registerReceiver(mRadioNotificationManager, intentFilter);
            isNotificationReceiverRegistered = true;
        }
        mRadioManager.play(streamingUrl);
    }

    public void resume() {
        if (mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // When the manager reports no player to resume, the current station URL is played from
            // the start instead.
            if (!mRadioManager.resume()) {
                mRadioManager.play(mCurrentStationUrl);
            }
        }
    }

    public void pause() {
        mRadioManager.pause();
    }

    /**
     * PLAYING, CONNECTING and PAUSED keep the service in the foreground. The first of these calls
     * startForeground with a fresh notification, and later ones repost under the same id. ERROR,
     * NONE and STOPPED leave the foreground through stopForeground(false), which keeps the last
     * notification visible.
     */
    private void updateNotification(RadioStatus playbackStatus, String stationName, String stationSchool, String logoUrl) {
        if ((playbackStatus == RadioStatus.PLAYING) || (playbackStatus == RadioStatus.CONNECTING)
                || (playbackStatus == RadioStatus.PAUSED)) {
            if (!isForegroundNotificationStarted) {
                startForeground(RadioNotificationManager.getNotificationId(),
                        mRadioNotificationManager.createNotification(this, playbackStatus, stationName, stationSchool, logoUrl));
                isForegroundNotificationStarted = true;
            } else {
                mRadioNotificationManager.updateNotification(this, playbackStatus, stationName, stationSchool, logoUrl);
            }
        } else {
            if (isForegroundNotificationStarted) {
                stopForeground(false);
                isForegroundNotificationStarted = false;
            }
        }
    }

    /**
     * These keys are used both for the bind intent extras and for the station map in a PLAY
     * message.
     */
    public static String STATION_URL = "station_url";
    public static String STATION_NAME = "station_name";
    public static String STATION_SCHOOL = "station_school";
    public static String STATION_LOGO = "station_logo";

    class RadioCommandHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Commands are matched by RadioCommands ordinal. Any value other than UPDATE_STATE,
            // PLAY or RESUME is treated as pause.
            if (message.what == RadioCommands.UPDATE_STATE.ordinal()) {
                mRadioManager.changeState();
            } else if (message.what == RadioCommands.PLAY.ordinal()) {

                // A PLAY without a map replays the stored station. With a map, all four fields are
                // replaced, and absent keys become null.
                if (message.obj != null) {

                    Map<String, String> station = (Map<String, String>) message.obj;

                    mCurrentStationUrl = station.get(STATION_URL);
                    mCurrentStationName = station.get(STATION_NAME);
                    mCurrentStationSchool = station.get(STATION_SCHOOL);
                    mStationLogoUrl = station.get(STATION_LOGO);
                }

                play(mCurrentStationUrl);
            } else if (message.what == RadioCommands.RESUME.ordinal()) {
                resume();
            } else {
                pause();
            }
        }
    }
}

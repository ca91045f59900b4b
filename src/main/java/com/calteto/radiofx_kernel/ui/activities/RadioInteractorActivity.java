/*
 * Gives subclass activities a bound connection to RadioService and a view of its playback state.
 * onCreate binds the service and registers two broadcast receivers. The connection callback stores
 * a Messenger and then calls onBindRadioService. The receivers record the latest playback action
 * in mCurrentStatus and hand it, or song metadata, to the abstract callbacks. Commands go out as
 * Message objects whose what field is a RadioCommands ordinal, and each send is skipped while not
 * bound. playOrPauseRadio reads mCurrentStatus to decide which command to send.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to be extended from to have the access to the Radio service
 */

public abstract class RadioInteractorActivity<P extends BasePresenter> extends BaseActivity<P> {
    public static final String ACTION_PLAYBACK_PAUSED = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_PAUSED";
    public static final String ACTION_PLAYBACK_STARTED = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_STARTED";
    public static final String ACTION_PLAYBACK_ERROR = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_ERROR";
    /**
     * Messenger to the service's handler. It is set on connect, cleared on disconnect, and only
     * used behind an isBound check.
     */
    private Messenger mService = null;
    private boolean isBound;
    /**
     * Last playback broadcast action, or null until the first one arrives; it decides which
     * command playOrPauseRadio sends.
     */
    private String mCurrentStatus;
    /**
     * Station whose attributes play() sends to the service. It is set by playOrPauseRadio or
     * setStation and also gives the id for the now-playing screen.
     */
    private UsersMetadata mStation;

    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = new Messenger(service);
            isBound = true;
            // Runs after mService and isBound are set, so a subclass may send commands from inside
            // this callback.
            onBindRadioService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            // After this, isBound false turns play, pause, resume and updateState into no-ops
            // until the service connects again.
            isBound = false;
        }
    };

    // Define playback state when notified.
    private BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stored before the callback is dispatched, so a playOrPauseRadio call made from
            // inside the callback already sees the new state.
            mCurrentStatus = action;
            switch (action) {
                case ACTION_PLAYBACK_STARTED:
                    RadioInteractorActivity.this.onPlaybackStarted();
                    break;
                case ACTION_PLAYBACK_PAUSED:
                    RadioInteractorActivity.this.onPlaybackPaused();
                    break;
                case ACTION_PLAYBACK_ERROR:
                    RadioInteractorActivity.this.onPlaybackError();
            }
        }
    };
    // Forward song info when notified.
    private BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "metadata" extra yields null here, and that null is passed
            // on unchanged.
            String metadata = intent.getStringExtra("metadata");
            RadioInteractorActivity.this.onSongInfoUpdated(metadata);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound and registered in onCreate, unbound and unregistered in onDestroy, so the
        // connection and the receivers live for the whole activity; BIND_AUTO_CREATE starts the
        // service if it is not running.
        bindService(new Intent(getApplicationContext(),
                RadioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the binding and both registrations made in onCreate; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unbindService(serviceConnection);
        unregisterReceiver(playbackStateReceiver);
        unregisterReceiver(metadataReceiver);
    }

    /**
     * Toggles playback for the given station. A started or errored stream is paused, a paused one
     * is resumed, and any other or absent status sends PLAY. While unbound nothing is sent, but
     * the station is still stored.
     */
    protected void playOrPauseRadio(UsersMetadata usersMetadata) {
        mStation = usersMetadata;
        if (isBound && mCurrentStatus != null) {
            switch (mCurrentStatus) {
                case ACTION_PLAYBACK_STARTED:
                    pause();
                    break;
                case ACTION_PLAYBACK_PAUSED:
                    resume();
                    break;
                case ACTION_PLAYBACK_ERROR:
                    pause();
                    break;
                default:
                    play();
                    break;
            }
        } else if (isBound && mCurrentStatus == null) {
            play();
        }
    }

    protected void setStation(UsersMetadata station) {
        mStation = station;
    }

    /**
     * Opens NowPlayingActivity with the stored station's id and true as the third argument; does
     * nothing if no station was set.
     */
    protected void startPlayingActivity() {
        if (mStation != null) {
            startActivity(NowPlayingActivity.getCallingIntent(
                    this,
                    mStation.getId(),
                    true));
        }
    }

    private void registerReceiver() {
        IntentFilter playbackFilter = new IntentFilter();
        playbackFilter.addAction(ACTION_PLAYBACK_STARTED);
        playbackFilter.addAction(ACTION_PLAYBACK_PAUSED);
        playbackFilter.addAction(ACTION_PLAYBACK_ERROR);
        // The filter limits playbackStateReceiver to these three actions, so once mCurrentStatus
        // is set it holds one of them.
        registerReceiver(playbackStateReceiver, playbackFilter);

        IntentFilter metadataFilter = new IntentFilter();
        metadataFilter.addAction("metadata_action");
        registerReceiver(metadataReceiver, metadataFilter);
    }

    /**
     * Sends UPDATE_STATE with zero arguments and no payload; a RemoteException is only logged.
     */
    protected void updateState() {
        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.UPDATE_STATE.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the station's stream URL, name, school and logo into a map keyed by RadioService
     * constants and sends it as the PLAY message's obj. mStation must be set beforehand, because
     * its attributes are read unconditionally.
     */
    private void play() {
        if (isBound) {
            Map<String, String> values = new HashMap<>();
            values.put(RadioService.STATION_URL, mStation.getAttributes().getStream());
            values.put(RadioService.STATION_NAME, mStation.getAttributes().getStationName());
            values.put(RadioService.STATION_SCHOOL, mStation.getAttributes().getStationSchool());
            values.put(RadioService.STATION_LOGO, mStation.getAttributes().getStationLogo());
            Message msg = Message.obtain(null, RadioCommands.PLAY.ordinal(), 0, 0, values);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void pause() {
        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.PAUSE.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
                e.printStackTrace();
            }
        }
    }

    private void resume() {
        if (isBound) {
            Message msg = Message.obtain(null, RadioCommands.RESUME.ordinal(), 0, 0);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onServiceConnected each time a connection is established, after the Messenger is
     * ready.
     */
    protected abstract void onBindRadioService();

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackError();

    protected abstract void onPlaybackPaused();

    /**
     * Receives the raw "metadata" extra of a metadata_action broadcast, which may be null.
     */
    protected abstract void onSongInfoUpdated(String info);
}

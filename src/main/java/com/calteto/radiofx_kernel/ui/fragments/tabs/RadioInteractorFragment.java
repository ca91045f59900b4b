/*
 * Gives player screens a bound connection to RadioService and a view of its playback state. The
 * first onStart binds the service with the chosen station's stream details, and the connection
 * callback wraps the binder in a Messenger and asks for the current state. Playback and metadata
 * broadcasts are received while the fragment is started. The last playback action is kept in
 * mCurrentStatus so playOrPauseRadio can send the matching PLAY, PAUSE or RESUME command.
 * Subclasses receive the state changes through the abstract callbacks, and the binding lasts until
 * onDestroy.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.radio_service.RadioCommands;
import com.calteto.radiofx_kernel.radio_service.RadioService;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

public abstract class RadioInteractorFragment<P extends BasePresenter> extends BaseFragment<P> {

    /**
     * These are the intent actions the playback receiver listens for; the action last received
     * becomes mCurrentStatus, which drives playOrPauseRadio.
     */
    public static final String ACTION_PLAYBACK_STARTED = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_STARTED";
    public static final String ACTION_PLAYBACK_PAUSED = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_PAUSED";
    public static final String ACTION_PLAYBACK_ERROR = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_ERROR";
    public static final String ACTION_PLAYBACK_NONE = "com.calteto.radiofx_kernel.ACTION_PLAYBACK_NONE";

    /**
     * Messenger that wraps the service binder. It is non-null only while connected, and every
     * command is sent through it.
     */
    private Messenger mService = null;

    /**
     * These flags record registration so onStop does not unregister a receiver that was never
     * registered.
     */
    private boolean isPlaybackReceiverRegistered;
    private boolean isMetadataReceiverRegistered;

    /**
     * As soon as the service connects, UPDATE_STATE is sent, so the fragment learns the current
     * status without waiting for a user action.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            isBound = true;
            updateState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            isBound = false;
        }
    };

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackError();

    protected abstract void onPlaybackPaused();

    protected abstract void onSongInfoUpdated(String metadata);

    private String mCurrentStatus;

    private UsersMetadata mStation;

    /**
     * Does nothing until the service is bound and at least one playback broadcast has set a
     * status. STARTED sends PAUSE, PAUSED or ERROR sends RESUME, and NONE sends PLAY, so a tap
     * after an error retries the stream.
     */
    protected void playOrPauseRadio() {
        if (!isBound || TextUtils.isEmpty(mCurrentStatus)) {
            return;
        }
        switch (mCurrentStatus) {
            case ACTION_PLAYBACK_STARTED:
                pause();
                break;
            case ACTION_PLAYBACK_PAUSED:
                resume();
                break;
            case ACTION_PLAYBACK_ERROR:
                resume();
                break;
            case ACTION_PLAYBACK_NONE:
                play();
                break;
        }
    }

    /**
     * Sends UPDATE_STATE; when the service is not connected the call is dropped instead of queued.
     */
    protected void updateState() {
        if (!isBound) return;
        Message msg = Message.obtain(null, RadioCommands.UPDATE_STATE.ordinal(), 0, 0);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * isBound turns true only in onServiceConnected. isBindRequested turns true as soon as
     * bindService is called, so a second onStart before the connection arrives does not bind
     * again.
     */
    private boolean isBound;

    private boolean isBindRequested;

    /**
     * The action is stored before the detached check, so mCurrentStatus stays current even when no
     * callback runs.
     */
    private BroadcastReceiver playbackStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mCurrentStatus = action;
            if (isDetached()) {
                return;
            }
            switch (action) {
                case ACTION_PLAYBACK_STARTED:
                    onPlaybackStarted();
                    break;
                case ACTION_PLAYBACK_ERROR:
                    onPlaybackError();
                    break;
                case ACTION_PLAYBACK_PAUSED:
                    onPlaybackPaused();
                    break;
                // A NONE status starts playback automatically, with no user tap.
                case ACTION_PLAYBACK_NONE:
                    play();
                    break;
            }
        }
    };

    private BroadcastReceiver metadataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDetached()) {
                return;
            }
            // Subclasses get the raw string extra, which is null if the broadcast carries no
            // "metadata" extra.
            String metadata = intent.getStringExtra("metadata");
            onSongInfoUpdated(metadata);
        }
    };

    /**
     * Must be called before the first onStart, which reads the station's stream, name, school and
     * logo to build the bind Intent.
     */
    protected void setStation(UsersMetadata station) {
        mStation = station;
    }

    @Override
    public void onStart() {
        super.onStart();

        registerReceiver();

        // Bound since an earlier start: the receivers were off while stopped, so the service is
        // only asked for its state again.
        if (isBindRequested) {
            updateState();
            return;
        }
        // Reached only on the first start, so the station extras are fixed for the whole lifetime
        // of this binding.
        Intent intent = new Intent(getContext().getApplicationContext(), RadioService.class);
        intent.putExtra(RadioService.STATION_URL, mStation.getAttributes().getStream());
        intent.putExtra(RadioService.STATION_NAME, mStation.getAttributes().getStationName());
        intent.putExtra(RadioService.STATION_SCHOOL, mStation.getAttributes().getStationSchool());
        intent.putExtra(RadioService.STATION_LOGO, mStation.getAttributes().getStationLogo());

        // BIND_AUTO_CREATE creates the service if it is not already running; the connection
        // callback arrives later, on the main thread.
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        isBindRequested = true;
    }

    /**
     * Undoes onStart's receivers. The service stays bound, so the radio plays on while the screen
     * is away, until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The flags are never reset, but registerReceiver runs again on every onStart, so each
        // stop matches a prior registration.
        if (isPlaybackReceiverRegistered) {
            getContext().unregisterReceiver(playbackStateReceiver);
        }
        if (isMetadataReceiverRegistered) {
            getContext().unregisterReceiver(metadataReceiver);
        }
    }

    /**
     * Releases the one binding that the first onStart made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if a bind was requested. The connection state is reset by hand because
        // onServiceDisconnected is not called for a deliberate unbind.
        if (isBindRequested) {
            getContext().unbindService(serviceConnection);
            mService = null;
            isBound = false;
        }
    }

    /**
     * Registered on every onStart and unregistered on every onStop.
     */
    private void registerReceiver() {
        // The four playback actions share one receiver, and the song metadata action has a
        // receiver of its own.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAYBACK_STARTED);
        filter.addAction(ACTION_PLAYBACK_PAUSED);
        filter.addAction(ACTION_PLAYBACK_ERROR);
        filter.addAction(ACTION_PLAYBACK_NONE);
        getContext().registerReceiver(playbackStateReceiver, filter);
        isPlaybackReceiverRegistered = true;

        IntentFilter metadataFilter = new IntentFilter();
        metadataFilter.addAction("metadata_action");
        getContext().registerReceiver(metadataReceiver, metadataFilter);
        isMetadataReceiverRegistered = true;
    }

    /**
     * Like pause and resume, this sends the command's ordinal as the message what; it is silently
     * dropped when unbound, and a RemoteException is only printed.
     */
    private void play() {
        if (!isBound) {
            return;
        }
        Message msg = Message.obtain(null, RadioCommands.PLAY.ordinal(), 0, 0);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends PAUSE, with the same bound check and error handling as play.
     */
    private void pause() {
        if (!isBound) {
            return;
        }
        Message msg = Message.obtain(null, RadioCommands.PAUSE.ordinal(), 0, 0);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends RESUME, which playOrPauseRadio uses for both the paused and the error state.
     */
    private void resume() {
        if (!isBound) {
            return;
        }
        Message msg = Message.obtain(null, RadioCommands.RESUME.ordinal(), 0, 0);
        try {
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

package smarttones.com.sdk.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Stand-in for the SmartTones SDK's stream player (the SDK is not served): it plays the stream
 * with ExoPlayer and detects no tones, so the listener is never called. The station id and the
 * adrd flag only matter to the real SDK's detector.
 */
public class SimpleSTPlayer {
    private final SimpleExoPlayer exoPlayer;

    public SimpleSTPlayer(Context context, Integer stationId, STToneListener listener, boolean adrd) {
        exoPlayer = new SimpleExoPlayer.Builder(context.getApplicationContext()).build();
    }

    public void addListener(com.google.android.exoplayer2.Player.EventListener listener) {
        exoPlayer.addListener(listener);
    }

    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    public void setDataSource(String url) {
        exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory())
                .createMediaSource(MediaItem.fromUri(Uri.parse(url))));
        exoPlayer.prepare();
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void resume() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        exoPlayer.setVolume((leftVolume + rightVolume) / 2);
    }

    public void stop() {
        exoPlayer.stop();
    }

    public void release() {
        exoPlayer.release();
    }
}

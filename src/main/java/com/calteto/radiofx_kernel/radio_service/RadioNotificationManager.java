/*
 * Builds and posts the single media-style notification for the radio service, and turns its Play
 * and Pause buttons back into service calls. The constructor prepares three pending intents once:
 * two broadcasts that carry ACTION_PLAY and ACTION_PAUSE and are limited to the app's package, and
 * one that opens the main or single-station activity. RadioService registers this object as a
 * broadcast receiver, so a tap on a notification button arrives in onReceive and calls resume or
 * pause on that same service. On Android O and later, createNotificationChannels has to run before
 * anything is posted, because createNotification always targets the default channel.
 */
package com.calteto.radiofx_kernel.radio_service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.activities.SingleMainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class RadioNotificationManager extends BroadcastReceiver {

    public static final String ACTION_PLAY = "com.harryio.radiostream.play";
    public static final String ACTION_PAUSE = "com.harryio.radiostream.pause";

    /**
     * All three pending intents share this request code. The play and pause broadcasts stay
     * distinct because their intent actions differ, so FLAG_CANCEL_CURRENT on one does not replace
     * the other.
     */
    private static final int REQUEST_CODE = 211;
    /**
     * Posts, updates and RadioService's startForeground all use this one id, so each status change
     * replaces the same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 27;

    /**
     * These hold string resource ids. The real channel id is the string the resource resolves to
     * at runtime.
     */
    public static final int DEFAULT_CHANNEL_ID = R.string.default_notification_channel_id;
    private static final int SMARTTONES_CHANNEL_ID = R.string.smarttones_channel_name;

    /**
     * Each entry here gets a channel in createNotificationChannels. An entry that matches neither
     * branch there would get an empty name and description.
     */
    private final static int[] notificationChannels = {
            DEFAULT_CHANNEL_ID,
            SMARTTONES_CHANNEL_ID
    };

    private NotificationManagerCompat notificationManager;
    private final PendingIntent playIntent;
    private final PendingIntent pauseIntent;
    private final PendingIntent contentIntent;
    private RadioService mRadioService;

    /**
     * Ends with cancelAll, which removes every notification this app has posted, not only
     * NOTIFICATION_ID.
     */
    public RadioNotificationManager(RadioService radioService, boolean isSingleStation) {
        notificationManager = NotificationManagerCompat.from(radioService);
        String pkg = radioService.getPackageName();
        playIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        pauseIntent = PendingIntent.getBroadcast(radioService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        Intent mainActivityIntent;
        // The tap target follows the app mode: single-station builds open SingleMainActivity and
        // the others open MainActivity.
        if(isSingleStation) {
            mainActivityIntent = new Intent(radioService, SingleMainActivity.class);
        } else {
            mainActivityIntent = new Intent(radioService, MainActivity.class);
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing activity instance forward and
        // hands it the intent, instead of stacking a new copy.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        contentIntent = PendingIntent.getActivity(radioService, REQUEST_CODE,
                mainActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        this.mRadioService = radioService;
        notificationManager.cancelAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two notification actions reach this method, through the filter RadioService
        // registers. Any other action matches no case and is ignored.
        switch (intent.getAction()) {
            case ACTION_PLAY:
                mRadioService.resume();
                break;

            case ACTION_PAUSE:
                mRadioService.pause();
                break;
        }
    }

    /**
     * Runs on every service start. Creating a channel id that already exists only updates its name
     * and description and keeps the user's settings for it.
     */
    public static void createNotificationChannels(Context context) {
        // Channels exist only on Android O and later; older systems have no channel class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName; // user visible
        String channelDescription;
        boolean enableVibration;
        int importance; // importance level
        int lightColor;
        List<NotificationChannel> channels = new ArrayList<>();
        // Each pass resets name, description, importance, light and vibration to defaults first,
        // so nothing carries over from the previous channel.
        for (int channelRes : notificationChannels) {


            String channelId = context.getString(channelRes); // internal id

            channelName = "";
            channelDescription = "";

            importance = NotificationManager.IMPORTANCE_DEFAULT;
            lightColor = Color.WHITE;
            enableVibration = false;

            // The smarttones channel keeps default importance and white light but vibrates. The
            // default channel is LOW importance, which plays no sound, with blue light and no
            // vibration.
            if (channelRes == SMARTTONES_CHANNEL_ID) {

                channelName = context.getString(SMARTTONES_CHANNEL_ID);
                channelDescription = context.getString(R.string.smarttones_channel_description);

                enableVibration = true;

            } else if (channelRes == DEFAULT_CHANNEL_ID) {

                channelName = context.getString(DEFAULT_CHANNEL_ID);
                channelDescription = context.getString(R.string.default_notification_channel_description);

                importance = NotificationManager.IMPORTANCE_LOW;
                lightColor = Color.BLUE;


            }

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);

            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(lightColor);

            // This later call with the per-channel flag is the setting that takes effect.
            channel.enableVibration(enableVibration);

            channels.add(channel);

        }
        notificationManager.createNotificationChannels(channels);
    }

    /**
     * The status picks the single action button and whether the notification can be swiped away.
     * PLAYING shows Pause and is ongoing, PAUSED shows Play and is dismissible, CONNECTING is
     * ongoing with a sub-text and no button, and ERROR is dismissible with a sub-text. Any other
     * status gets only the title and text.
     */
    public Notification createNotification(RadioService radioService, RadioStatus status,
                                    String stationName, String stationSchool, String logoUrl) {
        NotificationCompat.Builder builder = getNotificationBuilder(radioService);
        builder.setContentTitle(stationName).setContentText(stationSchool);
        switch (status) {
            case PLAYING:
                // setShowActionsInCompactView(0) points at action index 0, the only button added,
                // so it stays visible in the collapsed view.
                builder.addAction(R.drawable.ic_pause, "Pause", pauseIntent)
                        .setOngoing(true)
                        .setStyle(new MediaStyle()
                                .setShowActionsInCompactView(0));
                break;
            case PAUSED:
                builder.addAction(R.drawable.ic_play, "Play", playIntent)
                        .setOngoing(false)
                        .setStyle(new MediaStyle()
                                .setShowActionsInCompactView(0));
                break;
            case CONNECTING:
                builder.setSubText("Connecting...")
                        .setOngoing(true)
                        .setStyle(new MediaStyle());
                break;
            case ERROR:
                builder.setSubText("Error while playing stream")
                        .setOngoing(false)
                        .setStyle(new MediaStyle());
                break;
        }
        // Set after the switch so that every status posts to the default channel.
        builder.setChannelId(radioService.getApplicationContext().getString(DEFAULT_CHANNEL_ID));
        return builder.build();
    }

    /**
     * Provides the common base for every build: public on the lock screen, no timestamp, launcher
     * icons, dark grey accent, and the tap intent from the constructor.
     */
    public NotificationCompat.Builder getNotificationBuilder(RadioService radioService) {
        Bitmap largeIcon = BitmapFactory.decodeResource(radioService.getResources(),
                R.mipmap.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(radioService);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Color.DKGRAY)
                .setContentIntent(contentIntent)
                .setLargeIcon(largeIcon);
        return notificationBuilder;
    }

    public void updateNotification(RadioService radioService, RadioStatus status,
                            String stationName, String stationSchool, String logoUrl) {
        // Posts only when called on the main thread. From any other thread the call returns and
        // leaves the notification unchanged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Notification notification = createNotification(radioService, status, stationName,
                    stationSchool, logoUrl);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void fetchStationImageAsync(String logoUrl, final NotificationCompat.Builder builder) {
        // Works only on the main thread with a non-empty URL. Picasso loads asynchronously, and a
        // successful bitmap is set on the given builder, so it shows only in notifications built
        // from that builder afterwards.
        if ((Looper.myLooper() == Looper.getMainLooper())
                && !TextUtils.isEmpty(logoUrl)) {
            Picasso.get()
                    .load(logoUrl)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            if (bitmap != null) {
                                builder.setLargeIcon(bitmap);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }
    }

    /**
     * Removes every notification of this app, as the constructor does.
     */
    public void hideNotification() {
        notificationManager.cancelAll();
    }

    /**
     * Lets RadioService pass the same id to startForeground, so the foreground notification and
     * later updates share it.
     */
    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

}

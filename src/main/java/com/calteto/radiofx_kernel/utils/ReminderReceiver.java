/*
 * Handles the alarm broadcast for a show reminder. It reads the event id extra, looks up the
 * stored reminder and posts a notification with the event name, station name and start time. A
 * repeating reminder then has its stored time moved a week ahead and its alarm set again, so one
 * setup keeps it firing weekly.
 */
package com.calteto.radiofx_kernel.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Posts the notification of a show reminder when its alarm goes off; a repeating reminder is moved
 * on by a week and armed again.
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Every reminder notification uses this one channel.
     */
    private static final String CHANNEL_ID = "show_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        String eventId = intent.getStringExtra(AlarmHelper.EXTRA_EVENT_ID);
        // A reminder deleted after its alarm was set is not found, so the broadcast is ignored.
        EventReminder reminder = RealmManager.realmManager().getEventReminder(eventId);
        if (reminder == null)
            return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. Creating one that already exists has no further
        // effect, so doing it on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_HIGH));
        // The time shown is getActualTime in 24-hour form, such as 19:05.
        String startTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(reminder.getActualTime());
        // The event id doubles as the notification id, so a later reminder for the same event
        // replaces the earlier notification. parseInt needs a numeric id.
        manager.notify(Integer.parseInt(eventId), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bell_active)
                .setContentTitle(reminder.getEventName())
                .setContentText(context.getString(R.string.reminder_starts, reminder.getStationName(), startTime))
                .setAutoCancel(true)
                .build());

        if (reminder.isRepeating()) {
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(reminder.getTime());
            // Adding 7 days to the calendar keeps the same wall-clock time across a
            // daylight-saving change, where adding 7 × 24 hours would not.
            next.add(Calendar.DATE, 7);
            RealmManager.realmManager().updateReminderTime(reminder, next.getTimeInMillis());
            // setAlarm arms this reminder at its getTime, so it depends on the update above having
            // reached this object.
            AlarmHelper.setAlarm(context, reminder);
        }
    }
}

package com.calteto.radiofx_kernel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

/**
 * Schedules and cancels the alarm of a show reminder; each alarm is keyed by the event id and
 * delivered to ReminderReceiver at the reminder's time.
 */
public class AlarmHelper {

    public static final String EXTRA_EVENT_ID = "com.calteto.radiofx_kernel.EVENT_ID";

    public static void setAlarm(Context context, EventReminder reminder) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminder.getTime(), pendingIntent(context, reminder.getEventId()));
    }

    public static void deleteAlarm(Context context, String eventId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent(context, eventId));
    }

    private static PendingIntent pendingIntent(Context context, String eventId) {
        Intent intent = new Intent(context, ReminderReceiver.class).putExtra(EXTRA_EVENT_ID, eventId);
        return PendingIntent.getBroadcast(context, Integer.parseInt(eventId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

/*
 * Checks that event reminders fire at the right time and are rescheduled only when they repeat,
 * under Robolectric. remind parses an event from JSON, builds a reminder one hour ahead with 15
 * minutes of advance notice, stores it through RealmManager and arms it with AlarmHelper. fireNext
 * checks the trigger time of the next shadow alarm, fires it, drains the main looper and returns
 * the first posted notification. A repeating reminder must then be stored and rescheduled seven
 * days after its first trigger. A one-off reminder must leave no alarm behind.
 */
package com.calteto.radiofx_kernel.ui.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.utils.AlarmHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    /**
     * Fixed once per test instance so that remind and fireNext use the same base time; one hour
     * ahead keeps the 15-minute-early trigger in the future, at now plus 45 minutes.
     */
    private final long start = System.currentTimeMillis() + 3_600_000L;

    private void remind(int id, boolean repeat) {
        // Only the id and the title are given; the id is later read back from the store as the
        // string "41".
        Event event = new Gson().fromJson("{\"id\":" + id + ",\"attributes\":{\"title\":\"Night Talk\"}}", Event.class);
        GregorianCalendar at = new GregorianCalendar();
        at.setTimeInMillis(start);
        EventReminder reminder = new EventReminder.Builder().atTime(at).inAdvance(15).withEvent(event)
                .shouldRepeat(repeat).forStation("Campus FM").build();
        // The reminder is stored before it is armed; the repeating test reads it back by id to see
        // the advanced time.
        RealmManager.realmManager().saveEventReminder(reminder);
        AlarmHelper.setAlarm(app, reminder);
    }

    private Notification fireNext() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Trigger is start minus 15 minutes: with start at now + 3,600,000 ms it is now +
        // 2,700,000 ms.
        assertEquals(start - 15 * 60_000L, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        // Idling the main looper runs whatever the fired alarm posted, so the notification exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is taken, so a missing notification fails with an index error rather than a
        // null.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void repeatingReminderNotifiesAndIsArmedForNextWeek() {
        remind(41, true);
        Notification notification = fireNext();
        assertEquals("Night Talk", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("Campus FM"));

        // Expected next time is the first trigger plus seven calendar days; Calendar.add keeps the
        // wall-clock time across a daylight-saving change instead of adding a fixed 604,800,000
        // ms.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(start - 15 * 60_000L);
        next.add(Calendar.DATE, 7);
        assertEquals(next.getTimeInMillis(), RealmManager.realmManager().getEventReminder("41").getTime());
        // The stored reminder and the newly scheduled alarm must both carry the advanced time.
        assertEquals(next.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void oneOffReminderIsNotArmedAgainAfterItFires() {
        remind(42, false);
        assertNotNull(fireNext());
        // A one-off reminder must not be re-armed, so no shadow alarm may remain.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

/*
 * Realm model for a reminder on one event. Its Builder sets the fields directly and computes the
 * firing time in build. atTime must be called before build, or actualTime stays 0 and the firing
 * time is negative or 0. After construction, only the firing time has a setter.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;

import java.util.GregorianCalendar;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A reminder for one event. actualTime is the show's start; time is when the reminder fires
 * (the start less the advance), moved on to the next week by a repeating reminder.
 */
public class EventReminder extends RealmObject {

    @PrimaryKey
    private String eventId;
    private String eventName;
    private String stationName;
    private long actualTime;
    private long time;
    private boolean repeating;

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getStationName() {
        return stationName;
    }

    public long getActualTime() {
        return actualTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public static class Builder {
        private final EventReminder reminder = new EventReminder();
        /**
         * The advance lives on the builder, not the record; only the derived time is stored.
         */
        private int advanceMinutes;

        public Builder atTime(GregorianCalendar start) {
            // Only the instant is kept; the calendar's time zone is not stored.
            reminder.actualTime = start.getTimeInMillis();
            return this;
        }

        public Builder inAdvance(int minutes) {
            advanceMinutes = minutes;
            return this;
        }

        public Builder withEvent(Event event) {
            reminder.eventId = String.valueOf(event.getId());
            reminder.eventName = event.getAttributes().getTitle();
            return this;
        }

        public Builder shouldRepeat(boolean repeat) {
            reminder.repeating = repeat;
            return this;
        }

        public Builder forStation(String stationName) {
            reminder.stationName = stationName;
            return this;
        }

        public EventReminder build() {
            // The 60000L literal makes the product long, so large advances cannot overflow int. A
            // start of 1,000,000,000 ms with 15 minutes gives 1,000,000,000 - 900,000 =
            // 999,100,000. A negative advance moves the time after the start.
            reminder.time = reminder.actualTime - advanceMinutes * 60000L;
            return reminder;
        }
    }
}

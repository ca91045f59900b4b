/*
 * Pairs an event with one occurrence time and makes the pair usable in sorted sets, hash maps and
 * parcels. compareTo, equals and hashCode all rest on the same two values, the occurrence time in
 * milliseconds and the event id, so the three agree. Parceling writes both fields as Serializable,
 * and the creator reads them back in the same order.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;

import java.util.GregorianCalendar;

/**
 * One occurrence of an event: the event and one of its start times. Ordered by time, then by event
 * id, so two shows at the same time both stay in a sorted set.
 */
public class EventWrapper implements Comparable<EventWrapper>, Parcelable {

    private final GregorianCalendar eventDate;
    private final Event event;

    public EventWrapper(GregorianCalendar eventDate, Event event) {
        this.eventDate = eventDate;
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public GregorianCalendar getEventDate() {
        return eventDate;
    }

    private long time() {
        // A null date counts as time 0, so such a wrapper sorts as if at the epoch and ties are
        // broken only by event id.
        return eventDate == null ? 0 : eventDate.getTimeInMillis();
    }

    @Override
    public int compareTo(EventWrapper other) {
        int byTime = Long.compare(time(), other.time());
        // Two wrappers at 18:00 with ids 7 and 12 tie on time, so id 7 sorts first. A wrapper with
        // the same time and the same id compares equal.
        return byTime != 0 ? byTime : Integer.compare(event.getId(), other.event.getId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventWrapper && compareTo((EventWrapper) o) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same time and id as compareTo, so wrappers that are equal hash alike.
        return Long.hashCode(time()) * 31 + event.getId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(eventDate);
        dest.writeSerializable(event);
    }

    public static final Creator<EventWrapper> CREATOR = new Creator<EventWrapper>() {
        @Override
        public EventWrapper createFromParcel(Parcel in) {
            // The read order must match writeToParcel: the date first, then the event.
            GregorianCalendar date = (GregorianCalendar) in.readSerializable();
            return new EventWrapper(date, (Event) in.readSerializable());
        }

        @Override
        public EventWrapper[] newArray(int size) {
            return new EventWrapper[size];
        }
    };
}

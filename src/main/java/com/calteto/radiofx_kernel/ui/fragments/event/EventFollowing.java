/*
 * Realm model for one followed event, holding its id as a string primary key, its title and its
 * station's id. Builder fills one instance from an Event and a station. withEvent and forStation
 * each dereference their argument, so neither may be null. build returns the same unmanaged object
 * each time it is called.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A show the signed-in user follows, keyed by the event id (a numeric string).
 */
public class EventFollowing extends RealmObject {

    @PrimaryKey
    private String eventId;
    private String eventName;
    private String stationId;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public EventFollowing() {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public static class Builder {
        private final EventFollowing eventFollowing = new EventFollowing();

        public Builder withEvent(Event event) {
            // The numeric id is stored as text, so 42 becomes "42". Because it is the primary key,
            // there is one record per event id.
            eventFollowing.setEventId(String.valueOf(event.getId()));
            eventFollowing.setEventName(event.getAttributes().getTitle());
            return this;
        }

        public Builder forStation(UsersMetadata station) {
            eventFollowing.setStationId(station.getId());
            return this;
        }

        public EventFollowing build() {
            return eventFollowing;
        }
    }
}

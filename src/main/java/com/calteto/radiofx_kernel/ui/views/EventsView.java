package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.apiResponseEvent.ApiResponseEvent;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Event schedule callbacks: a week of events with its first date, the next week's events likewise,
 * an empty first load, and one event's details.
 */
public interface EventsView extends BaseView {

    void onEventsFetched(List<Event> events, GregorianCalendar weekFirstDate);

    void onNextWeekEventsFetched(List<Event> events, GregorianCalendar weekFirstDate);

    void onInitialEventsListEmpty();

    void onEventInfoFetched(ApiResponseEvent apiResponseEvent);
}

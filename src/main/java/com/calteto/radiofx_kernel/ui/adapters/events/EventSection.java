/*
 * Holds one day's date and its event list, both fixed at construction, plus three positions set
 * later: the index in the flat section list, the day's slot within its week, and the week page
 * index. Each index stays 0 until its setter is called.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * The events of one day (a local midnight), with its place in the list, in its week and among the
 * week pages.
 */
public class EventSection {

    private final GregorianCalendar date;
    private final List<EventWrapper> events;
    /**
     * EventsAdapter numbers this in order of addition across all sections, including ones a filter
     * hides.
     */
    private int listIndex;
    private int dateIndexInWeek;
    private int weekIndex;

    public EventSection(GregorianCalendar date, List<EventWrapper> events) {
        this.date = date;
        this.events = events;
    }

    public GregorianCalendar getDate() {
        return date;
    }

    public List<EventWrapper> getEvents() {
        return events;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public int getDateIndexInWeek() {
        return dateIndexInWeek;
    }

    public void setDateIndexInWeek(int dateIndexInWeek) {
        this.dateIndexInWeek = dateIndexInWeek;
    }

    public int getWeekIndex() {
        return weekIndex;
    }

    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
    }
}

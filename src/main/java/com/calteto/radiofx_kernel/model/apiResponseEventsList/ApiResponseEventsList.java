/*
 * List of shows. events stays null, not empty, when the answer lacks the field.
 */
package com.calteto.radiofx_kernel.model.apiResponseEventsList;

import java.util.List;

public class ApiResponseEventsList {

    private List<Event> events;

    public List<Event> getEvents() {
        return events;
    }
}

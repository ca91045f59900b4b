package com.calteto.radiofx_kernel.rest.requests;

import java.util.Map;

/**
 * The callers pass the station id as time, the genre (tag id) as timezone and the window's start
 * and end (ISO, UTC) as searchField and searchText; the server reads them so.
 */
public class RequestEventsList {

    private Map<String, Object> filter;
    private String time;
    private String timezone;
    private String searchField;
    private String searchText;

    public RequestEventsList(Map<String, Object> filter, String time, String timezone, String searchField, String searchText) {
        this.filter = filter;
        this.time = time;
        this.timezone = timezone;
        this.searchField = searchField;
        this.searchText = searchText;
    }
}

/*
 * Show details. The class is Serializable, so a show can be put into an Intent or Bundle, and its
 * strings and string arrays serialize as they are.
 */
package com.calteto.radiofx_kernel.model.apiResponseEventsList;

import java.io.Serializable;

public class Attribute implements Serializable {

    private String title;
    private String description;
    /**
     * The repeat rule is kept as text; nothing here expands it into dates.
     */
    private String rrule;
    private int duration;
    private String owner;
    /**
     * The arrays may be null when absent. The getters return these arrays themselves, so changing
     * an element changes this object.
     */
    private String[] startTimes;
    private String[] tags;
    private String[] hosts;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRrule() {
        return rrule;
    }

    /** Length of the show in minutes. */
    public int getDuration() {
        return duration;
    }

    public String getOwner() {
        return owner;
    }

    /** Start times as yyyy-MM-dd'T'HH:mm:ssZZ. */
    public String[] getStartTimes() {
        return startTimes;
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getHosts() {
        return hosts;
    }
}

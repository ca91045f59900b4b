package com.calteto.radiofx_kernel.model.apiResponseEventsList;

import java.io.Serializable;

/**
 * A show: owner is the station's username, attributes.owner the station's id.
 */
public class Event implements Serializable {

    private int id;
    private String type;
    private String owner;
    private Attribute attributes;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public Attribute getAttributes() {
        return attributes;
    }
}

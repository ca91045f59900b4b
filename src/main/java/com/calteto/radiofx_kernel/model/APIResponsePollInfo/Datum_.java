package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

/** An answer of a poll: attributes.title, attributes.pollId and attributes.votes. */
public class Datum_ {

    private int id;
    private Attributes attributes;

    public int getId() {
        return id;
    }

    public Attributes getAttributes() {
        return attributes;
    }
}

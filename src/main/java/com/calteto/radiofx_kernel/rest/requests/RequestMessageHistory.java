package com.calteto.radiofx_kernel.rest.requests;

/** Chat messages of a station chat (userId is its chat id) older than creationTime. */
public class RequestMessageHistory {

    private String userId;
    private String creationTime;

    public RequestMessageHistory(String userId, String creationTime) {
        this.userId = userId;
        this.creationTime = creationTime;
    }
}

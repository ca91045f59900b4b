package com.calteto.radiofx_kernel.rest.requests;

/** Follow/unfollow of an event for push messages, or (token, userId) to list the followed ones. */
public class ApiFCMRequest {

    private Integer eventId;
    private String jwt;
    private String regId;
    private String token;
    private String userId;

    public ApiFCMRequest(Integer eventId, String jwt, String regId) {
        this.eventId = eventId;
        this.jwt = jwt;
        this.regId = regId;
    }

    public ApiFCMRequest(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }
}

package com.calteto.radiofx_kernel.model.apiResponseMessage;

/** Asks for the pinned post of a station chat (userId is the station's chat id). */
public class RequestLastPin {

    private String userId;

    public RequestLastPin(String userId) {
        this.userId = userId;
    }
}

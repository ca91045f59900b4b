package com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_avatar;

/** Asks the link of the avatar uploaded for the user (the user's id). */
public class RequestAvatarLink {

    private String userName;

    public RequestAvatarLink(String userName) {
        this.userName = userName;
    }
}

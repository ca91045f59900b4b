/*
 * Twitter feed body, wrapping the filter together with its cursor.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestTwitterSocialMedia {

    private RequestTwitterFiler filter;

    public void setFilter(RequestTwitterFiler filter) {
        this.filter = filter;
    }
}

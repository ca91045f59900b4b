/*
 * Filter naming the Facebook page whose feed is requested.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestFacebookFiler {

    private String pageId;

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}

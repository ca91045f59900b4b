/*
 * Facebook feed body: page filter plus paging cursor; Gson leaves out whichever is still null.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestFacebookSocialMedia {

    private RequestFacebookFiler filter;
    private RequestSocialPage page;

    public void setFilter(RequestFacebookFiler filter) {
        this.filter = filter;
    }

    public void setPage(RequestSocialPage page) {
        this.page = page;
    }
}

/*
 * Instagram feed body: account filter plus paging cursor; Gson leaves out a part that is still
 * null.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestInstagramSocialMedia {

    private RequestSocialMediaFilter filter;
    private RequestSocialPage page;

    public void setFilter(RequestSocialMediaFilter filter) {
        this.filter = filter;
    }

    public void setPage(RequestSocialPage page) {
        this.page = page;
    }
}

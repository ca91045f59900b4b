/*
 * Filter by account id, used by the Instagram feed body.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestSocialMediaFilter {

    private String accountId;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}

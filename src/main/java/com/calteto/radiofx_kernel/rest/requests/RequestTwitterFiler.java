/*
 * Twitter feed filter; unlike the other feeds, the cursor sits here beside the account.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestTwitterFiler {

    private String account;
    private String cursor;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}

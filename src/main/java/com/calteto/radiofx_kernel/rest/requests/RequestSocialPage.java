/*
 * Paging cursor shared by the Facebook and Instagram feed bodies.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class RequestSocialPage {

    private String cursor;

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}

/*
 * One error entry of a failed call: a status code, 0 when absent, plus a title and a detail text.
 */
package com.calteto.radiofx_kernel.model.apiResponseError;

public class APIError {

    private int status;
    private String title;
    private String detail;

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}

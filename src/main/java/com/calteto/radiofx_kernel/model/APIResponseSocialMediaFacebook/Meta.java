package com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook;

/** count is the number of posts in this page (0: no more); cursor asks for the next page. */
public class Meta {

    private int count;
    private String cursor;

    public int getCount() {
        return count;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}

/*
 * One page of Instagram posts. Paging comes in APIResponseInstagramMeta instead of a class named
 * Meta, though it has the same count and cursor fields. Every Post field, createdTime included,
 * stays a plain string and is not parsed here.
 */
package com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram;

import java.util.List;

public class APIResponseSocialMediaInstagram {

    private List<Post> data;
    private APIResponseInstagramMeta meta;

    public List<Post> getData() {
        return data;
    }

    public APIResponseInstagramMeta getMeta() {
        return meta;
    }

    public static class Post {

        private String id;
        private String text;
        private String image;
        private String createdTime;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getImage() {
            return image;
        }

        public String getCreatedTime() {
            return createdTime;
        }
    }
}

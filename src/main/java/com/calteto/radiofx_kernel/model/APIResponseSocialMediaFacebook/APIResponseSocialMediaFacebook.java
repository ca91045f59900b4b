/*
 * One page of a station's Facebook posts: data holds the posts and meta the paging values. The
 * post shape matches the Instagram and Twitter ones, but each is a separate class, so one list
 * type cannot hold them all.
 */
package com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook;

import java.util.List;

public class APIResponseSocialMediaFacebook {

    private List<Post> data;
    private Meta meta;

    public List<Post> getData() {
        return data;
    }

    public Meta getMeta() {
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

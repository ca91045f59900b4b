/*
 * Builds the avatars/access body through Builder: a request name, the user name and one FileInfo
 * per createNewFile call, kept in call order.
 */
package com.calteto.radiofx_kernel.rest.requests.upload_avatar.request_access;

import java.util.ArrayList;
import java.util.List;

/** Asks leave to upload the files of an avatar (name, content type, size, hex MD5 of each). */
public class RequestAccessForUploading {

    private String name;
    private String userName;
    /**
     * Starts empty, so build() without any createNewFile sends an empty files list rather than
     * null.
     */
    private List<FileInfo> files = new ArrayList<>();

    static class FileInfo {
        String name;
        String contentType;
        String contentLength;
        String md5Hash;
    }

    public static class Builder {

        /**
         * build() returns this same instance, so Builder calls made after build() still change the
         * built request.
         */
        private final RequestAccessForUploading request = new RequestAccessForUploading();

        public Builder setName(String name) {
            request.name = name;
            return this;
        }

        public Builder setUserName(String userName) {
            request.userName = userName;
            return this;
        }

        /**
         * Size and MD5 are passed as strings and sent unchanged, e.g. size "20480".
         */
        public Builder createNewFile(String name, String contentType, String size, String md5) {
            FileInfo file = new FileInfo();
            file.name = name;
            file.contentType = contentType;
            file.contentLength = size;
            file.md5Hash = md5;
            request.files.add(file);
            return this;
        }

        public RequestAccessForUploading build() {
            return request;
        }
    }
}

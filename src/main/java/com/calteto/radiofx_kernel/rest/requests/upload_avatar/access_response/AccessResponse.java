/*
 * Maps the avatars/access reply, data.attributes.files, onto nested static classes that Gson fills
 * by field name. Each File supplies the Content-Type, Content-Length and Content-MD5 values for
 * one uploadAvatarToCDN call.
 */
package com.calteto.radiofx_kernel.rest.requests.upload_avatar.access_response;

import java.util.List;

/** Leave to upload: the headers each file must be uploaded with. */
public class AccessResponse {

    private AccessResponseData data;

    public AccessResponseData getData() {
        return data;
    }

    public static class AccessResponseData {

        private AccessResponseAttributes attributes;

        public AccessResponseAttributes getAttributes() {
            return attributes;
        }

        public static class AccessResponseAttributes {

            /**
             * Gson leaves this null when the key is absent, and the same holds for every field
             * below; the order of files is the reply's.
             */
            private List<File> files;

            public List<File> getFiles() {
                return files;
            }

            public static class File {

                private String contentType;
                private String contentLength;
                private String md5Hash;

                public String getContentType() {
                    return contentType;
                }

                public String getContentLength() {
                    return contentLength;
                }

                public String getMd5Hash() {
                    return md5Hash;
                }
            }
        }
    }
}

/*
 * Maps the avatars/links reply, data.attributes.avatarLinks. Attributes is declared beside Data
 * rather than inside it, which Gson accepts because it matches by field type.
 */
package com.calteto.radiofx_kernel.rest.requests.upload_avatar.avatar_link_response;

import java.util.List;

public class AvatarLinkResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Attributes attributes;

        public Attributes getAttributes() {
            return attributes;
        }
    }

    public static class Attributes {

        private List<String> avatarLinks;

        public List<String> getAvatarLinks() {
            return avatarLinks;
        }
    }
}

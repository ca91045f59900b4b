/*
 * Builds the PATCH users/me body as data holding id, type and attributes, with attributes carrying
 * the changed profile fields; Gson writes each field under its own name.
 */
package com.calteto.radiofx_kernel.rest.requests;

/**
 * Profile changes: only non-null attributes are applied. birthday is yyyy-MM-dd.
 */
public class RequestUpdateUserInfo {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data and Attributes are inner, not static, classes, so each needs an enclosing instance,
     * e.g. request.new Data().
     */
    public class Data {
        private String id;
        private String type;
        private Attributes attributes;

        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public void setAttributes(Attributes attributes) {
            this.attributes = attributes;
        }
    }

    public class Attributes {
        private String firstName;
        /**
         * The lower-case n is the JSON key as sent, unlike lastName in RequestAttributes; renaming
         * the field changes what the server receives.
         */
        private String lastname;
        private String birthday;
        /**
         * Set-only; Gson reads it when serializing.
         */
        private String avatar;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}

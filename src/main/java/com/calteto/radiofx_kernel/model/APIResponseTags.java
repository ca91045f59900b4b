/*
 * List of tags, each with an id and attributes holding a priority, the eng text and a cover.
 * Nothing here sorts by priority, so a caller that needs an order must sort the list itself.
 */
package com.calteto.radiofx_kernel.model;

import java.util.List;

public class APIResponseTags {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String id;
        private Attributes attributes;

        public String getId() {
            return id;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public static class Attributes {

            /**
             * An int, so a tag without a priority reads as 0.
             */
            private int priority;
            private String eng;
            private String cover;

            public int getPriority() {
                return priority;
            }

            public String getEng() {
                return eng;
            }

            public String getCover() {
                return cover;
            }
        }
    }
}

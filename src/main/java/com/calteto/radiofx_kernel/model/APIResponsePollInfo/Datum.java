package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

/**
 * A poll (type "poll"; a contest's question has attributes.contestId set) or a contest (type
 * "contest", whose relations.poll is its question).
 */
public class Datum {

    private int id;
    private String type;
    private Attributes attributes;
    private Relations relations;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Relations getRelations() {
        return relations;
    }

    public static class Relations {

        private Poll poll;

        public Poll getPoll() {
            return poll;
        }
    }

    public static class Poll {

        private Datum data;

        public Datum getData() {
            return data;
        }
    }
}

/*
 * Shared by polls, contests and answers, so a field an item lacks keeps its default: null for the
 * Integer ids, false for hasQuestions and 0 for votes.
 */
package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

public class Attributes {

    private String title;
    private String prize;
    private Integer contestId;
    private boolean hasQuestions;
    private Integer pollId;
    private int votes;

    public String getTitle() {
        return title;
    }

    public String getPrize() {
        return prize;
    }

    /** The contest a poll belongs to, null for a plain poll. */
    public Integer getContestId() {
        return contestId;
    }

    public boolean hasQuestions() {
        return hasQuestions;
    }

    public Integer getPollId() {
        return pollId;
    }

    public int getVotes() {
        return votes;
    }
}

package com.calteto.radiofx_kernel.rest.requests;

import java.util.List;

/** A vote (poll id and the chosen answer ids) or, with no answers, a contest entry. */
public class APIRequestVoteOnPoll {

    private int id;
    private List<Integer> answersIds;

    public void setId(int id) {
        this.id = id;
    }

    public void setAnswersIds(List<Integer> answersIds) {
        this.answersIds = answersIds;
    }
}

/*
 * Answers of every listed poll come in one flat list, tied to their poll only through
 * attributes.pollId.
 */
package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import java.util.List;

public class Meta {

    private List<Datum_> answers;

    public List<Datum_> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Datum_> answers) {
        this.answers = answers;
    }
}

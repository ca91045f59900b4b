package com.calteto.radiofx_kernel.model.APIResponseQuestMyAnswer;

import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Meta;

import java.util.List;

/** The user's answers to a poll (data, empty before voting) and all its answers with votes (meta). */
public class APIResponseGetMyAnswer {

    private List<Datum_> data;
    private Meta meta;

    public List<Datum_> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }
}

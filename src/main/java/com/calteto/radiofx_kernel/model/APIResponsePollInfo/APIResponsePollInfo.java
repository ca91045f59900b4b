package com.calteto.radiofx_kernel.model.APIResponsePollInfo;

import java.util.List;

/** Polls or contests of a station chat; meta.answers holds the answers of the listed polls. */
public class APIResponsePollInfo {

    private List<Datum> data;
    private Meta meta;

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}

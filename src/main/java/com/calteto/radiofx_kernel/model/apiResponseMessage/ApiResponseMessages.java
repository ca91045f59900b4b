/*
 * One page of chat history. Each entry is the same message type as the pinned post.
 */
package com.calteto.radiofx_kernel.model.apiResponseMessage;

import java.util.List;

/** Chat history, newest first. */
public class ApiResponseMessages {

    private List<ApiResponseLastPinMessage> data;

    public List<ApiResponseLastPinMessage> getData() {
        return data;
    }
}

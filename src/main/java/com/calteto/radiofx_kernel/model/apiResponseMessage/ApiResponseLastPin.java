/*
 * Wraps the pinned chat message under data.
 */
package com.calteto.radiofx_kernel.model.apiResponseMessage;

public class ApiResponseLastPin {

    private ApiResponseLastPinMessage data;

    public ApiResponseLastPinMessage getData() {
        return data;
    }
}

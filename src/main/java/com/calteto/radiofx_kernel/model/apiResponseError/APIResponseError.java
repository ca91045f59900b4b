/*
 * Body of a failed call. errors may hold several entries, or be null when the body has none.
 */
package com.calteto.radiofx_kernel.model.apiResponseError;

import java.util.List;

public class APIResponseError {

    private List<APIError> errors;

    public List<APIError> getErrors() {
        return errors;
    }
}

package com.calteto.radiofx_kernel.model.apiResponseActivate;

/**
 * The signed-in user and its session, as answered by activation, login and user info.
 */
public class ApiResponseActivate {

    private ApiResponseActivateData data;
    private ApiResponseActivateMeta meta;

    public ApiResponseActivateData getData() {
        return data;
    }

    public ApiResponseActivateMeta getMeta() {
        return meta;
    }
}

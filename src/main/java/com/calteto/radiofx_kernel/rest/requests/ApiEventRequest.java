/*
 * Body for one event: its id plus the caller's JWT.
 */
package com.calteto.radiofx_kernel.rest.requests;

public class ApiEventRequest {

    private String jwt;
    private Integer id;

    public ApiEventRequest(String jwt, Integer id) {
        this.jwt = jwt;
        this.id = id;
    }
}

package com.calteto.radiofx_kernel.model.apiResponseEvent;

/** A single event's answer; its body is not read. */
public class ApiResponseEvent {
}

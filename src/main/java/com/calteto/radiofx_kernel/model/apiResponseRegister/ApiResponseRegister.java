package com.calteto.radiofx_kernel.model.apiResponseRegister;

/** The registration answer; its body is not read (the SMS code goes out separately). */
public class ApiResponseRegister {
}

/*
 * Turns the error body of a failed Retrofit response into an APIResponseError, using the Retrofit
 * instance's registered converter for that class.
 */
package com.calteto.radiofx_kernel.rest;

import android.content.Context;

import com.calteto.radiofx_kernel.model.apiResponseError.APIResponseError;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIResponseError parseError(Context appCtx, Response<?> response) {
        Converter<ResponseBody, APIResponseError> converter = RadioFXService.getRetrofit(appCtx)
                .responseBodyConverter(APIResponseError.class, new Annotation[0]);

        APIResponseError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            return new APIResponseError();
        }

        return error;
    }

}

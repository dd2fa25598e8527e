/*
 * Copies each request with its Accept header set to application/json, replacing any earlier Accept
 * value, and passes the copy down the OkHttp chain.
 */
package com.bratemex.dianzi.card.base;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every backend request carries: the answers are read as JSON.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .build();
        return chain.proceed(request);
    }
}

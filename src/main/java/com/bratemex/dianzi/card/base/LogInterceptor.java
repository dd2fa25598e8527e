/*
 * Wraps each call: it logs the request line, lets the chain run, then logs the status, elapsed
 * time and up to 2048 bytes of the body.
 */
package com.bratemex.dianzi.card.base;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request (method, url) and its answer (code, time, the start of the body).
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "Http";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime measures elapsed time without being affected by changes to the wall clock.
        long start = System.nanoTime();
        Log.d(TAG, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        // Integer division gives whole milliseconds, e.g. 2,500,000 ns logs as 2 ms.
        long ms = (System.nanoTime() - start) / 1_000_000;
        // peekBody copies at most 2048 bytes and leaves the real body unread for the caller;
        // longer bodies are cut off in the log.
        Log.d(TAG, response.code() + " " + request.url() + " (" + ms + " ms) " + response.peekBody(2048).string());
        return response;
    }
}

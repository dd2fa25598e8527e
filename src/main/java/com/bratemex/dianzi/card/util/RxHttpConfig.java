/*
 * Configures RxHttp's shared OkHttp client and response cache once for the application. initRxHttp
 * must run before requests are made through RxHttp, because it supplies the client with persistent
 * cookies, 120-second timeouts and the header and log interceptors.
 */
package com.bratemex.dianzi.card.util;

import android.app.Application;

import com.bratemex.dianzi.card.base.HeaderInterceptor;
import com.bratemex.dianzi.card.base.LogInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpConfig {

    static {
        new OkHttpClient.Builder().build();
    }

    /**
     * 设置cookie、缓存和超时时间
     */
    public static void initRxHttp(Application application) {
        // Both the cache and the cookie store live under the app's external cache directory.
        File cachePath = new File(application.getExternalCacheDir(), "RxHttpCache");//缓存目录
        File cookieStore = new File(application.getExternalCacheDir(), "RxHttpCookie");//持久化cookie
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new rxhttp.wrapper.cookie.CookieStore(cookieStore))
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new LogInterceptor())
                .build();
        // Each request made through RxHttp after this call uses this client.
        RxHttp.init(client);
        RxHttp.setDebug(true, true);
        // The cache mode requests the network first and reads the cache only when the network
        // request fails.
        RxHttpPlugins.setCache(cachePath, 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);//RxHttp缓存目录、大小及策略
        // A parameter named time is left out of cache keys, so requests that differ only in that
        // value share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}

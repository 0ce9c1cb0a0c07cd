package com.lorratix.baselib.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {

    public static OkHttpClient CLIENT;

    private static final int TIME_OUT = 15;

    /**
     * Builds one shared client with 15-second read and connect timeouts, and every later call
     * returns that same instance. ApiBase sends its requests to the server the setting names.
     */
    public static OkHttpClient createClient() {
        if (CLIENT == null) {
            synchronized (HttpClientFactory.class) {
                // Checked again inside the lock so that two threads passing the first check still
                // build only one client.
                if (CLIENT == null) {
                    CLIENT = new OkHttpClient
                            .Builder()
                            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                            .addInterceptor(new ApiBase()).build();
                }
            }
        }
        return CLIENT;
    }

}

/*
 * Starts each request chain with a fresh RequestTaskBuilder for the given context.
 */
package com.lorratix.baselib.http;

import android.content.Context;

import com.lorratix.baselib.protocal.IRequestTaskBuilder;

/**
 * Entry point of the request pipeline: HttpHelper.newTaskBuilder(context).url(..)...build().execute().
 */
public class HttpHelper {

    @SuppressWarnings("unchecked")
    public static <T extends com.lorratix.baselib.domain.BaseResponseData> IRequestTaskBuilder<T> newTaskBuilder(Context context) {
        // The cast through the raw type lets one builder class serve any reply type T, and nothing
        // here checks the builder's output against T.
        return (IRequestTaskBuilder<T>) (IRequestTaskBuilder) new RequestTaskBuilder(context);
    }
}

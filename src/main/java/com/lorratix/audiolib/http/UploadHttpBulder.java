/*
 * Builds the preset request builder that the audio module's server requests start from, with the
 * reply parsed into clazz.
 */
package com.lorratix.audiolib.http;

import android.content.Context;

import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.IRequestTaskBuilder;
import com.lorratix.baselib.protocal.ThreadType;

/**
 * 语音模块的网络请求：POST，主线程回调，只取网络数据
 */
public class UploadHttpBulder {

    public static <T extends BaseResponseData> IRequestTaskBuilder getCommonBulder(Context context, Class<T> clazz) {
        IRequestTaskBuilder<T> builder = HttpHelper.newTaskBuilder(context);
        // The builder is returned as a raw type, so the caller loses the reply type T and still
        // has to add the url before building.
        return builder.clazz(clazz)
                .method(HttpMethod.POST)
                .threadType(ThreadType.MAIN_THREAD)
                .dataMode(DataMode.DATA_FROM_NET);
    }
}

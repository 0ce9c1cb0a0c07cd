/*
 * Collects request settings through chained setters and passes them to a new RequestTask in build.
 * Each setter only stores its value and returns the builder, so calls may come in any order and a
 * repeated call overwrites the earlier value. Unset settings stay null, and RequestTask then falls
 * back to POST, main-thread callbacks and network data.
 */
package com.lorratix.baselib.http;

import android.content.Context;

import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.Executable;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.IRequestTaskBuilder;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.util.List;
import java.util.Map;

/**
 * Declared against BaseResponseData, while its own T is the response type the built task parses
 * into, taken from clazz.
 */
class RequestTaskBuilder<T extends BaseResponseData> implements IRequestTaskBuilder<BaseResponseData> {

    private RequestCallBack callBack;
    private String url;
    private Map<String, String> params;
    private HttpMethod method;
    private ThreadType threadType;
    private DataMode dataMode;
    private Class<T> clazz;
    private List<String> paths;//需要上传的多文件的路径
    private Context context;

    /**
     * Package-private, so builders are created only from this package.
     */
    RequestTaskBuilder(Context context) {
        this.context = context;
    }

    @Override
    public IRequestTaskBuilder url(String uri) {
        this.url = uri;
        return this;
    }


    @Override
    public IRequestTaskBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public IRequestTaskBuilder method(HttpMethod method) {
        this.method = method;
        return this;
    }

    @Override
    public IRequestTaskBuilder callback(RequestCallBack callBack) {
        this.callBack = callBack;
        return this;
    }


    @Override
    public IRequestTaskBuilder threadType(ThreadType threadType) {
        this.threadType = threadType;
        return this;
    }

    @Override
    public IRequestTaskBuilder dataMode(DataMode dataMode) {
        this.dataMode = dataMode;
        return this;
    }

    @Override
    public IRequestTaskBuilder paths(List<String> paths) {
        this.paths = paths;
        return this;
    }

    @Override
    public IRequestTaskBuilder clazz(Class clazz) {
        this.clazz = clazz;
        return this;
    }

    @Override
    public Executable build() {
        // Each call makes a new task from the current values, so one builder can produce several
        // tasks with the same settings.
        return new RequestTask<>(context, url, params, callBack, method, threadType, dataMode, clazz, paths);
    }

}

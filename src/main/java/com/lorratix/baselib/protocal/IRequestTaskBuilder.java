/*
 * Fluent contract for configuring a request: every setter returns a builder so calls chain, and
 * build returns an Executable that can be executed, submitted or cancelled.
 */
package com.lorratix.baselib.protocal;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.List;
import java.util.Map;

public interface IRequestTaskBuilder<T extends BaseResponseData> {

    IRequestTaskBuilder url(String uri);

    IRequestTaskBuilder params(Map<String, String> params);

    IRequestTaskBuilder method(HttpMethod method);

    IRequestTaskBuilder callback(RequestCallBack callBack);

    IRequestTaskBuilder threadType(ThreadType threadType);

    IRequestTaskBuilder dataMode(DataMode dataMode);

    IRequestTaskBuilder paths(List<String> paths);

    IRequestTaskBuilder clazz(Class<T> c);

    Executable build();

}

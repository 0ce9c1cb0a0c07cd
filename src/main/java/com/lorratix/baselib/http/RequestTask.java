/*
 * Runs one HTTP request on the ThreadMananger pool and reports the parsed result to a callback.
 * run picks GET, POST or file upload by method. GET and POST then read the network, read the
 * cache, or, in update-cache mode, fetch the response, store it under a key built from url and
 * params if it succeeded, and otherwise fall back to the cached copy. handleResult sorts the
 * result into success, server failure or network error, and posts it to the main thread unless a
 * worker-thread callback was requested. cancel clears the callback, which every delivery path
 * checks before calling it.
 */
package com.lorratix.baselib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorratix.baselib.constants.NetStatusCode;
import com.lorratix.baselib.db.RequestDataCacheManager;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.Executable;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.utils.StringUtils;
import com.lorratix.baselib.utils.ThreadMananger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>处理请求和数据缓存等逻辑</p>
 */
public class RequestTask<T extends BaseResponseData> implements Runnable, Executable {

    private RequestCallBack callBack;
    private String url;
    private Map<String, String> params;
    private HttpMethod method = HttpMethod.POST;
    /**
     * Starts true, so a cancel before run begins only clears the callback; run holds it false
     * while the request is in progress.
     */
    private AtomicBoolean isFinish = new AtomicBoolean(true);
    //默认值  主线程的情况
    private ThreadType threadType = ThreadType.MAIN_THREAD;
    private DataMode dataMode = DataMode.DATA_FROM_NET;
    private Class<T> clazz;
    private List<String> updatePaths;
    /**
     * Bound to the main looper; MAIN_THREAD callbacks are posted through it.
     */
    private Handler H = new Handler(Looper.getMainLooper());
    private Context context;

    /**
     * @param url            url 不拼接参数
     * @param params         外部传入的参数
     * @param callBack       回调
     * @param method         post/get 默认post
     * @param callbackThread 回调的主线程还是子线程
     * @param dataMode       决定了是从服务器拿数据还是从缓存拿数据 默认是从服务器JavaBean
     * @param clazz
     */
    public RequestTask(Context context, String url, Map<String, String> params,
                       RequestCallBack callBack, HttpMethod method, ThreadType callbackThread, DataMode dataMode,
                       Class<T> clazz, List<String> paths) {
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        if (method != null) {
            this.method = method;
        }
        if (callbackThread != null) {
            this.threadType = callbackThread;
        }
        if (dataMode != null) {
            this.dataMode = dataMode;
        }
        this.clazz = clazz;
        this.context = context;
        // Kept only when non-empty; otherwise updatePaths stays null and an UPDATE request yields
        // null, which is reported as onNetError.
        if (paths != null && paths.size() > 0) {
            //上传文件
            updatePaths = paths;
        }
    }

    @Override
    public void run() {
        isFinish.getAndSet(false);
        T responseData = null;
        // Any other method value leaves responseData null, so the callback gets onNetError.
        if (HttpMethod.GET == method) {
            responseData = getData();
        } else if (HttpMethod.POST == method) {
            responseData = postData();
        } else if (HttpMethod.UPDATE == method) {
            responseData = updateFiles();
        }
        // Marked finished before delivery, so a cancel made from inside the callback only clears
        // the callback.
        isFinish.getAndSet(true);
        if (callBack != null) {
            handleResult(responseData);
        }
    }

    //处理回调
    private void handleResult(final T tData) {
        // A code equal to the string 200 means success. Any other code goes to onFail parsed as an
        // int, so a code of 500 gives onFail(500, msg). A null result means onNetError.
        if (tData != null && isRequestOk(tData.getCode())) {
            if (ThreadType.MAIN_THREAD == threadType) {
                H.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the posted runnable runs, so a cancel after posting
                        // still suppresses delivery.
                        if (callBack != null) {
                            callBack.onSuccess(tData);
                        }
                    }
                });
            } else {
                // Copied to a local so the null check and the call see the same reference even if
                // cancel clears the field in between.
                final RequestCallBack cb = callBack;
                if (cb != null) {
                    cb.onSuccess(tData);
                }
            }
        } else if (tData != null) {
            if (ThreadType.MAIN_THREAD == threadType) {
                H.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onFail(Integer.parseInt(tData.getCode()), tData.getMsg());
                        }
                    }
                });
            } else {
                final RequestCallBack cb = callBack;
                if (cb != null) {
                    cb.onFail(Integer.parseInt(tData.getCode()), tData.getMsg());
                }
            }
        } else {
            if (ThreadType.MAIN_THREAD == threadType) {
                H.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onNetError();
                        }
                    }
                });
            } else {
                final RequestCallBack cb = callBack;
                if (cb != null) {
                    cb.onNetError();
                }
            }
        }
    }


    /**
     * Upload ignores dataMode and never reads or writes the cache.
     */
    private T updateFiles() {
        if (updatePaths == null || updatePaths.size() == 0) {
            return null;
        }
        return HttpUtils.update(url, updatePaths, clazz, params);
    }

    private T postData() {
        T responseData = null;
        if (DataMode.DATA_FROM_NET == dataMode) {
            responseData = HttpUtils.post(url, params, clazz);
        } else if (DataMode.DATA_FROM_CACHE == dataMode) {
            responseData = getDataFromCache();
        } else if (DataMode.DATA_UPDATE_CACHE == dataMode) {
            responseData = HttpUtils.post(url, params, clazz);
            // This is the same key getDataFromCache uses, so the fallback below reads what an
            // earlier successful call stored.
            String dbKey = StringUtils.getCacheKeyFromUrl(url, params);
            String dbValue = new Gson().toJson(responseData);
            if (responseData != null && isRequestOk(responseData.getCode())) {
                cacheData(dbKey, dbValue);
            } else {
                // A failed or missing response is replaced by the cached copy. With nothing cached
                // this is null, so a server error on an uncached request reaches the callback as
                // onNetError rather than onFail.
                responseData = getDataFromCache();
            }
        }
        return responseData;
    }

    private boolean isRequestOk(String requestCode) {
        return requestCode.equals(NetStatusCode.REQUEST_OK);
    }

    private void cacheData(String dbKey, String dbValue) {
        // Updates the row when the key exists and inserts otherwise, keeping one entry per key.
        if (RequestDataCacheManager.getManager(context).checkExistInCache(dbKey)) {
            RequestDataCacheManager.getManager(context).updateCache(dbKey, dbValue);
        } else {
            RequestDataCacheManager.getManager(context).insertCache(dbKey, dbValue);
        }
    }

    @Override
    public void cancel() {
        callBack = null;
        // The pool is asked to cancel only while run is in progress; a task still queued just
        // loses its callback.
        if (!isFinish.get()) {
            ThreadMananger.getThreadProxyPool().cancel(this);
        }
    }

    @Override
    public Executable execute() {
        // Returns this so the caller can cancel the task later.
        ThreadMananger.getThreadProxyPool().execute(this);
        return this;
    }

    @Override
    public Future submit() {
        return ThreadMananger.getThreadProxyPool().submit(this);
    }

    /**
     * 从数据库获取数据
     */
    public T getDataFromCache() {
        String dataByKey = RequestDataCacheManager.getManager(context)
                .getDataByKey(StringUtils.getCacheKeyFromUrl(url, params));
        T t = null;
        // A missing or empty cache entry yields null.
        if (!TextUtils.isEmpty(dataByKey)) {
            t = new Gson().fromJson(dataByKey, clazz);
        }
        return t;
    }

    public T getData() {
        T r = null;
        if (!(params == null || params.size() <= 0)) {
            // The url field itself is replaced, so the cache key below is built from the url with
            // its query string plus the params.
            url = getFixedUrl(params, url);
        }
        if (DataMode.DATA_FROM_NET == dataMode) {
            r = HttpUtils.get(url, clazz);
        } else if (DataMode.DATA_FROM_CACHE == dataMode) {
            r = getDataFromCache();
        } else if (DataMode.DATA_UPDATE_CACHE == dataMode) {
            r = HttpUtils.get(url, clazz);
            String dbKey = StringUtils.getCacheKeyFromUrl(url, params);
            String dbValue = new Gson().toJson(r);
            if (r != null && isRequestOk(r.getCode())) {
                cacheData(dbKey, dbValue);
            } else {
                //从数据库拿数据
                r = getDataFromCache();
            }
        }
        return r;
    }

    private String getFixedUrl(Map<String, String> params, String url) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Example: url /a with params k set to "a b" and n set to 1 gives /a?k=a+b&n=1, since
        // URLEncoder turns a space into a plus sign. Pair order follows the map's iteration order.
        sb.append(url.concat("?"));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (count == 0) {
                sb.append(encodeParam(entry.getKey()).concat("=").concat(encodeParam(entry.getValue())));
            } else {
                sb.append("&".concat(encodeParam(entry.getKey())).concat("=").concat(encodeParam(entry.getValue())));
            }
            count++;
        }
        return sb.toString();
    }

    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

}

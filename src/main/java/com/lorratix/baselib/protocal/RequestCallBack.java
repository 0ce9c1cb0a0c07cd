package com.lorratix.baselib.protocal;

/**
 * onSuccess for code "200", onFail for any other code, onNetError when no reply was parsed.
 */
public interface RequestCallBack<T> {

    void onSuccess(T t);

    void onFail(int errorCode, String msg);

    void onNetError();
}

/*
 * Fragment version of the same load-then-show pattern: the root view is a BaseLoadingView whose
 * success view subclasses supply, and a shared callBack drives its loading, success and error
 * states. onCreateView returns that loading view, and onViewCreated builds callBack and calls
 * startLoadData. startLoadData calls loadData, or shows success at once if tData survived from an
 * earlier view. showSuccessView calls getSuccessView, initSuccessView, initListener and
 * initSuccessWidget in that order, all abstract. Callbacks check that the host activity is present
 * and not finishing before changing views.
 */
package com.lorratix.baselib.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.IRequestTaskBuilder;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.utils.LoggerUtils;
import com.lorratix.baselib.view.BaseLoadingView;

public abstract class BaseThreadFragment<T extends BaseResponseData> extends BaseFragment {

    private View mSuccessView;
    private BaseLoadingView mRootView;

    /**
     * Kept on the fragment, not the view, so after the view is recreated startLoadData shows the
     * cached data instead of loading again.
     */
    public T tData;
    protected RequestCallBack<T> callBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化根视图
        mRootView = getRootView();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化TData返回码CallBack
        callBack = new RequestCallBack<T>() {
            @Override
            public void onSuccess(T tData) {
                // Stored before the activity check, so a response that arrives after the activity
                // finishes is still cached for the next view creation.
                BaseThreadFragment.this.tData = tData;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                mRootView.showSuccessView();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                //如果登录状态失效，则重新登录，否则提示错误并显示错误页面
                if (errorCode == 100) {
                    onLoginStatusFailed();
                } else {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), errorCode + ":" + msg, Toast.LENGTH_SHORT).show();
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // 加载错误页面
                        mRootView.showErrorView();
                    }
                }
                // Logged for every failure, including code 100 and failures that arrive after the
                // activity finishes.
                LoggerUtils.e(BaseThreadFragment.class.getSimpleName(), "errorCode：" + errorCode + "  msg: " + msg);
            }

            @Override
            public void onNetError() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mRootView.showErrorView();
                }
                LoggerUtils.e(BaseThreadFragment.class.getSimpleName(), "网络错误或服务器连接异常");
            }
        };
        startLoadData();
    }

    public void startLoadData() {
        if (tData == null) {
            mRootView.showLoadingView();
            loadData();
        } else {
            mRootView.showSuccessView();
        }
    }

    /**
     * 加载实际数据前的初始化数据成功视图
     */
    public View showSuccessView() {
        mSuccessView = getSuccessView();
        initSuccessView();
        initListener();
        initSuccessWidget();
        return mSuccessView;
    }

    protected abstract void loadData();

    protected abstract void onLoginStatusFailed();

    public abstract View getSuccessView();

    public abstract void initSuccessWidget();

    @Override
    public abstract void initListener();

    public abstract void initSuccessView();

    @Override
    public BaseLoadingView getRootView() {
        // Error taps call startLoadData, which reloads only while tData is null.
        BaseLoadingView view = new BaseLoadingView(getContext()) {
            @Override
            public View getSuccessView() {
                return BaseThreadFragment.this.showSuccessView();
            }

            @Override
            protected void onErrorClick() {
                startLoadData();
            }
        };
        return view;
    }

    public IRequestTaskBuilder<T> getHttpHelper() {
        // Same defaults as the activity builder: POST, network data and main-thread delivery; it
        // reads getContext(), so it relies on the fragment being attached.
        IRequestTaskBuilder<T> builder=HttpHelper.newTaskBuilder(getContext()).dataMode(DataMode.DATA_FROM_NET).method(HttpMethod.POST).threadType(ThreadType.MAIN_THREAD);

        return builder;
    }
}

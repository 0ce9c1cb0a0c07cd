/*
 * Base activity for screens that load one network result before showing their content. onCreate
 * inflates a layout with a title slot and a root container, adds a BaseLoadingView that fills the
 * root, builds the shared callBack and starts loading. Subclasses implement loadData and can pass
 * callBack to a request from getHttpBuilder. A success stores the response in tData and switches
 * the loading view, which asks showSuccessView to build the content view, then listeners, then
 * widgets. The isDestroy flag, set in onDestroy, keeps late responses from touching the views.
 */
package com.lorratix.baselib.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorratix.baselib.R;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.IRequestTaskBuilder;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;
import com.lorratix.baselib.utils.LoggerUtils;
import com.lorratix.baselib.view.BaseLoadingView;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseThreadActivity<T extends BaseResponseData> extends BaseActivity {

    private LinearLayout ll_root_view;
    private BaseLoadingView loadingView;
    private View titleView;
    private FrameLayout fl_base_title;

    public AtomicBoolean isDestroy = new AtomicBoolean(false);
    public RequestCallBack<T> callBack;
    public T tData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_thread);

        initBaseView();
        // Runs after initBaseView because startLoadData shows the loading view, and loadData may
        // hand callBack to a request; both must exist first.
        startLoadData();
    }

    private void initBaseView() {
        loadingView = new BaseLoadingView(this) {
            @Override
            public View getSuccessView() {
                return BaseThreadActivity.this.showSuccessView();
            }

            @Override
            protected void onErrorClick() {
                // Retrying from the error view reloads only while tData is still null, as
                // startLoadData checks it.
                startLoadData();
            }
        };
        ll_root_view = (LinearLayout) findViewById(R.id.ll_base_root);
        fl_base_title = (FrameLayout) findViewById(R.id.fl_base_title);

        titleView = getTitleView();
        if (titleView != null) {
            fl_base_title.addView(titleView);
        }

        loadingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll_root_view.addView(loadingView);

        callBack = new RequestCallBack<T>() {
            @Override
            public void onSuccess(T tData) {
                if (!isDestroy.get()) {
                    BaseThreadActivity.this.tData = tData;
                    loadingView.showSuccessView();
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Code 100 goes to onLoginStatusFailed instead of the error view; that call and
                // the toast run even after destruction, since only the view update checks
                // isDestroy.
                if (errorCode == 100) {
                    onLoginStatusFailed();
                } else {
                    Toast.makeText(getApplicationContext(), errorCode + ":" + msg, Toast.LENGTH_SHORT).show();
                    if (!isDestroy.get()) {
                        loadingView.showErrorView();
                    }
                }
            }

            @Override
            public void onNetError() {
                if (!isDestroy.get()) {
                    loadingView.showErrorView();
                }
                LoggerUtils.e(BaseThreadFragment.class.getSimpleName(), "网络错误或服务器连接异常");
            }
        };
    }

    public View getTitleView() {
        return null;
    }

    public void startLoadData() {
        // Once data has loaded, later calls do nothing, so a reload needs tData cleared first.
        if (tData == null) {
            loadingView.showLoadingView();
            loadData();
        }
    }

    /**
     * Called by the loading view when it switches to success; initListener and initWidget run
     * after initSucView, so they see the content view it created.
     */
    public View showSuccessView() {
        View successView = initSucView();
        initListener();
        initWidget();
        return successView;
    }

    public void initWidget() {

    }

    protected abstract void loadData();

    protected abstract void onLoginStatusFailed();


    public void initListener() {

    }

    public View initSucView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy.set(true);
    }

    public IRequestTaskBuilder<T> getHttpBuilder() {
        // Every request defaults to POST, network-only data and main-thread delivery, which lets
        // the callbacks update views directly.
        return HttpHelper.newTaskBuilder(getApplicationContext()).dataMode(DataMode.DATA_FROM_NET).method(HttpMethod.POST).threadType(ThreadType.MAIN_THREAD);
    }
}

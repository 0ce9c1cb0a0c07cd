/*
 * Footer row showing loading, no-more or load-failed text, with the spinner visible only while
 * loading. Its status starts as HAS_MORE, and the adapter reads it on bind. A tap on the text acts
 * only in LOAD_FAILED, switching back to loading and calling the retry callback.
 */
package com.lorratix.baselib.ui;

import android.view.View;
import android.widget.TextView;

import com.lorratix.baselib.R;
import com.lorratix.baselib.protocal.HasMoreStatus;
import com.lorratix.baselib.view.AVLoadingIndicatorView;

/**
 * <p>加载更多的holder</p>
 */
public class MoreHolder extends BaseViewHolder {
    private TextView mTvLoadMore;
    private AVLoadingIndicatorView mProLoadMore;
    /**
     * Package-private so the adapter can read it; the views only match it after
     * refreshHasMoreStatus runs.
     */
    HasMoreStatus hasMoreStatus = HasMoreStatus.HAS_MORE;
    private OnRefreshFailedClickCallback callback;

    public MoreHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void refreshView() {
    }

    public void refreshHasMoreStatus(HasMoreStatus status) {
        hasMoreStatus = status;
        if (HasMoreStatus.HAS_MORE == hasMoreStatus) {
            mTvLoadMore.setText("正在加载中......");
            mProLoadMore.setVisibility(View.VISIBLE);
        } else if (HasMoreStatus.NO_MORE == hasMoreStatus) {
            mTvLoadMore.setText("没有更多了！");
            mProLoadMore.setVisibility(View.GONE);
        } else if (HasMoreStatus.LOAD_FAILED == hasMoreStatus) {
            mTvLoadMore.setText("加载失败，请您点击此处重新加载～");
            mProLoadMore.setVisibility(View.GONE);
        }
    }

    public void setRefrshFailedCallback(OnRefreshFailedClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initView(final View rootView) {
        mTvLoadMore = (TextView) rootView.findViewById(R.id.tv_load_more_text);
        mProLoadMore = (AVLoadingIndicatorView) rootView.findViewById(R.id.pro_load_more);
        mTvLoadMore.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasMoreStatus == HasMoreStatus.LOAD_FAILED) {
                            // Status switches before the callback, so another tap while reloading
                            // does nothing.
                            refreshHasMoreStatus(HasMoreStatus.HAS_MORE);
                            if (null != callback) {
                                callback.onClick();
                            }
                        }
                    }
                }
        );

    }

    public interface OnRefreshFailedClickCallback {
        void onClick();
    }

}

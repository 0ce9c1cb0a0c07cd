/*
 * Base RecyclerView adapter that shows a list of items and, in HAS_MORE mode, one extra footer row
 * after them for paging. Subclasses supply item holders and may override getItemType, while the
 * footer is always a MoreHolder. Binding the footer while its status is HAS_MORE, or tapping it
 * after a failure, calls the load-more callback. The caller reports the outcome through
 * refreshLoadMoreStatus, which updates the most recently created footer.
 */
package com.lorratix.baselib.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorratix.baselib.R;
import com.lorratix.baselib.protocal.HasMoreStatus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

    /**
     * Subclass item types must differ from this value, or onCreateViewHolder will build a footer
     * for them.
     */
    public static final int ITEM_TYPE_HAS_MORE = 66;
    public static final int ITEM_TYPE_NOR = 1;
    private List<T> tData = new ArrayList<>();
    private MODE mode = MODE.NOR;
    private OnLoadMoreCallBack mLoadMoreCallback;
    private MoreHolder moreHolder;
    public Context context;

    public BaseRecyclerAdapter(Context context) {
        this(context, null);
    }

    public BaseRecyclerAdapter(Context context, MODE mode) {
        this(context, mode, null);
    }

    public BaseRecyclerAdapter(Context context, MODE mode,OnLoadMoreCallBack callback) {
        if (mode != null) {
            this.mode = mode;
        }
        mLoadMoreCallback = callback;
        this.context = context;
    }

    public void setData(List<T> data) {
        // A null or empty list is ignored, so this cannot clear the adapter. The list is held by
        // reference and nothing is notified, so the caller must refresh the view.
        if (data != null && data.size() > 0) {
            this.tData = data;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the index equal to the item count: with 3 items, positions 0 to 2 are
        // items and 3 is the footer.
        return (MODE.HAS_MORE == mode && position == getHasMorePosition()) ? ITEM_TYPE_HAS_MORE : getItemType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE_HAS_MORE ?
                getMoreHolder(parent)
                :
                getItemHolder(viewType, parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        if (!(holder instanceof MoreHolder)) {
            holder.setData(getItemData(position), position);
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).setRefrshFailedCallback(new MoreHolder.OnRefreshFailedClickCallback() {
                @Override
                public void onClick() {
                    if (mLoadMoreCallback != null) {
                        mLoadMoreCallback.onLoadMore();
                    }
                }
            });

            // Binding the footer starts the next page load, so scrolling it into view asks for
            // more data; a footer that shows no-more or load-failed waits (a failed one for a tap).
            if (mLoadMoreCallback != null && ((MoreHolder) holder).hasMoreStatus == HasMoreStatus.HAS_MORE) {
                mLoadMoreCallback.onLoadMore();
            }
        }
    }

    public void refreshLoadMoreStatus(HasMoreStatus status) {
        if (moreHolder != null) {
            moreHolder.refreshHasMoreStatus(status);
        }
    }

    public T getItemData(int position) {
        return tData.get(position);
    }

    @Override
    public int getItemCount() {
        // HAS_MORE adds one row for the footer, so 3 items give 4.
        return MODE.HAS_MORE == mode ? getCount() + 1 : getCount();
    }

    public int getItemType(int position) {
        return ITEM_TYPE_NOR;
    }

    public int getCount() {
        return tData != null && tData.size() != 0 ? tData.size() : 0;
    }

    public int getHasMorePosition() {
        return tData.size();
    }

    public MoreHolder getMoreHolder(ViewGroup parent) {
        // Only the last created footer is kept, and refreshLoadMoreStatus updates just that one.
        moreHolder = new MoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false));
        return moreHolder;
    }

    public abstract BaseViewHolder<T> getItemHolder(int itemType, ViewGroup parent);

    public interface OnLoadMoreCallBack {
        void onLoadMore();
    }

    public enum MODE {
        HAS_MORE, NOR
    }

}

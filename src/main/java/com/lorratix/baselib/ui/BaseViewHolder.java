/*
 * Base holder that calls initView once from the constructor, then stores each bound item and
 * position and calls refreshView. Subclass field initialisers have not yet run when initView is
 * called.
 */
package com.lorratix.baselib.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public T tData;
    public int position;
    public View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        initView(rootView);
    }

    public void setData(T data, int position) {
        this.tData = data;
        this.position = position;
        refreshView();
    }

    public abstract void initView(View rootView);

    public abstract void refreshView();
}

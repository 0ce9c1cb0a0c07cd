/*
 * A LinearLayoutManager with auto measure on, so a wrap_content RecyclerView measures its items
 * and grows to fit them.
 */
package com.lorratix.app.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 在 ScrollView 中也能撑开全部条目高度的 LinearLayoutManager（自动测量所有条目）
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}

/*
 * Sets up a RecyclerView as a vertical linear list whose items are spaced by a SpaceItemDecoration
 * built from the given space.
 */
package com.lorratix.app.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorratix.app.views.SpaceItemDecoration;

/**
 * 控件初始化
 */
public class InitUtils {

    /**
     * 初始化竖直列表，space为列表项间距
     */
    public static void recyclerViewInit(RecyclerView recyclerView, Context context, int space) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each call adds another decoration, so calling this twice on one view stacks two
        // decorations.
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
    }
}

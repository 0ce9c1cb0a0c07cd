/*
 * Pads each item by half the spacing on every side, so two neighbours together leave one full gap.
 */
package com.lorratix.app.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距（space 像素，四边各一半）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops the remainder: a space of 5 gives 2 per side, gaps of 4 between
        // items, and 2 at the outer edges.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}

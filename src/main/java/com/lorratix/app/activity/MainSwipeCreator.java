/*
 * Builds the swipe menu of each course row in MainFragment's list. It has one delete item, 90 dp
 * wide and converted to pixels for the device by DensityUtil, with the delete background colour,
 * the delete title and white text.
 */
package com.lorratix.app.activity;

import com.lorratix.app.R;
import com.lorratix.app.view.swipemenulistview.SwipeMenu;
import com.lorratix.app.view.swipemenulistview.SwipeMenuCreator;
import com.lorratix.app.view.swipemenulistview.SwipeMenuItem;

import org.brisarex.android.util.DensityUtil;

/**
 * Each course row swipes open a "delete" button.
 */
class MainSwipeCreator implements SwipeMenuCreator {

	private final MainFragment fragment;

	MainSwipeCreator(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void create(SwipeMenu menu) {
		SwipeMenuItem deleteItem = new SwipeMenuItem(menu.getContext());
		deleteItem.setBackground(R.color.swipe_delete_bg);
		deleteItem.setWidth(DensityUtil.dip2px(menu.getContext(), 90));
		deleteItem.setTitle(R.string.delete);
		deleteItem.setTitleColor(android.R.color.white);
		menu.addMenuItem(deleteItem);
	}
}

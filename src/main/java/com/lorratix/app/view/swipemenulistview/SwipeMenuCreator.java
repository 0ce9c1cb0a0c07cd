package com.lorratix.app.view.swipemenulistview;

/**
 * Fills the swipe menu of a list row with its buttons.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}

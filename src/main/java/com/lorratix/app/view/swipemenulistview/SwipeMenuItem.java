/*
 * Holds the settings of one swipe menu button until SwipeMenuLayout turns it into a TextView.
 */
package com.lorratix.app.view.swipemenulistview;

import android.content.Context;

/**
 * One button of a swipe menu: its text, text colour, background and width in pixels.
 */
public class SwipeMenuItem {

	private final Context context;
	private String title;
	private int titleColorRes;
	private int backgroundRes;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setTitle(int resId) {
		// The title is looked up at once, so the text comes from the context's current resources.
		title = context.getString(resId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitleColor(int colorResId) {
		// A resource id, not a colour; 0 is the default and SwipeMenuLayout then leaves the text
		// colour as it is.
		titleColorRes = colorResId;
	}

	public int getTitleColor() {
		return titleColorRes;
	}

	public void setBackground(int resId) {
		backgroundRes = resId;
	}

	public int getBackground() {
		return backgroundRes;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}

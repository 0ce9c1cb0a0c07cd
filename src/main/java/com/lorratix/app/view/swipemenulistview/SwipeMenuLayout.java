/*
 * Holds one list row's view at child index 0 and, once setMenu runs, a horizontal strip of menu
 * buttons placed just past the row's right edge. The row shows the menu by scrolling its own
 * content: scrollX 0 is closed and scrollX equal to the menu width is fully open.
 * SwipeMenuListView drives the scrolling and gets button taps back through onMenuItemClick.
 */
package com.lorratix.app.view.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: the adapter's own view, with the swipe menu laid out just past its right edge.
 * Scrolling the row left by up to the menu's width uncovers the menu.
 */
class SwipeMenuLayout extends FrameLayout {

	private View contentView;
	private LinearLayout menuView;
	private int menuWidth;
	/**
	 * Set by the list's adapter on each getView, so a tap reports the row's current position even
	 * after the layout is reused.
	 */
	int position;

	SwipeMenuLayout(Context context, View contentView) {
		super(context);
		setContentView(contentView);
	}

	View getContentView() {
		return contentView;
	}

	void setContentView(View view) {
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		// Index 0 keeps the content below the menu strip in drawing order.
		addView(view, 0);
	}

	boolean hasMenu() {
		return menuView != null;
	}

	void setMenu(SwipeMenu menu, final SwipeMenuListView listView) {
		menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		menuWidth = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			// An item left at 0 keeps the TextView's default text colour or background.
			if (item.getTitleColor() != 0) {
				button.setTextColor(getResources().getColor(item.getTitleColor()));
			}
			if (item.getBackground() != 0) {
				button.setBackgroundResource(item.getBackground());
			}
			final int index = i;
			final SwipeMenu swipeMenu = menu;
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					listView.onMenuItemClick(SwipeMenuLayout.this, position, swipeMenu, index);
				}
			});
			menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			// menuWidth is the sum of the item widths; for two items of 180 and 200 pixels it is
			// 380.
			menuWidth += item.getWidth();
		}
		addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
	}

	int getMenuWidth() {
		return menuWidth;
	}

	boolean isOpen() {
		// Any positive scroll counts, so a partly swiped row is also open.
		return menuView != null && getScrollX() > 0;
	}

	/**
	 * Moves the row to the given offset, kept between closed (0) and fully open (menu width).
	 */
	void swipeTo(int offset) {
		scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
	}

	void openMenu() {
		swipeTo(menuWidth);
	}

	void closeMenu() {
		swipeTo(0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		// The content takes the row's full width, which pushes the menu off screen to the right.
		contentView.layout(0, 0, width, contentView.getMeasuredHeight());
		if (menuView != null) {
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// With a 1080-pixel row and a 380-pixel menu, the menu sits at 1080 to 1460 and a
			// scrollX of 380 brings it fully into view.
			menuView.layout(width, 0, width + menuWidth, height);
		}
	}
}

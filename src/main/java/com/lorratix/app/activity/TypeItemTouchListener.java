package com.lorratix.app.activity;

import android.view.MotionEvent;
import android.view.View;

import com.lorratix.app.R;

/**
 * Marks a course type row while it is pressed; the touch still goes on to the click.
 */
class TypeItemTouchListener implements View.OnTouchListener {

	private final MenuLeftFragment fragment;

	TypeItemTouchListener(MenuLeftFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.color.menu_item_pressed);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(android.R.color.transparent);
				break;
			default:
				break;
		}
		return false;
	}
}

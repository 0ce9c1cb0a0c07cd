package com.lorratix.app.activity;

/**
 * Implemented by the screen that hosts MenuLeftFragment: an entry of the side menu was chosen.
 */
public interface OnMenuSelectListener {

	void onMenuSelected(int index);
}

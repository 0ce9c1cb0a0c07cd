package com.lorratix.app.activity;

import java.util.List;

/**
 * Implemented by the screen that hosts MainFragment: the list of course types has changed.
 */
public interface OnCourseTypesChangedListener {

	void onCourseTypesChanged(List courseTypes);
}

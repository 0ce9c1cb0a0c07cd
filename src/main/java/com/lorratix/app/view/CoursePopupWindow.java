/*
 * Builds the "typename" list into a ListView that is the popup's own content. A click reports the
 * position and the type but does not dismiss the popup, so the listener decides whether to close
 * it. The width is taken from the header once, when the popup is built.
 */
package com.lorratix.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorratix.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The drop-down list of course types under a screen's title (each type a Map with "typename").
 * It is as wide as the header it drops from.
 */
public class CoursePopupWindow extends PopupWindow {

	/**
	 * A course type was picked: its position in the list and the type itself.
	 */
	public interface OnCourseTypeClickListener {
		/**
		 * The position indexes the list given to the constructor.
		 */
		void onCourseTypeClick(int position, Map courseType);
	}

	private final List courseTypes;
	private OnCourseTypeClickListener listener;

	public CoursePopupWindow(Activity activity, View headerLayout, View anchorLayout, List courseTypes) {
		super(activity);
		this.courseTypes = courseTypes;

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < courseTypes.size(); i++) {
			// A type without "typename" shows as a blank row.
			Object name = ((Map) courseTypes.get(i)).get("typename");
			names.add(name == null ? "" : name.toString());
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onCourseTypeClick(position, (Map) CoursePopupWindow.this.courseTypes.get(position));
				}
			}
		});

		setContentView(listView);
		// Before layout the header's width is 0; in that case the popup falls back to
		// MATCH_PARENT.
		setWidth(headerLayout.getWidth() > 0 ? headerLayout.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.white)));
		// Being focusable lets the back key and outside touches close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * This setter and setItemListener write the same field, so whichever is called last wins.
	 */
	public void setOnTypeSelectedListener(OnCourseTypeClickListener listener) {
		this.listener = listener;
	}

	public void setItemListener(OnCourseTypeClickListener listener) {
		this.listener = listener;
	}
}

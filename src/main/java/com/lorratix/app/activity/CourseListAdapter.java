/*
 * Feeds MainFragment's course rows to a list view. Each row reads a course Map from
 * fragment.courseList by position, fills its texts from that map, and hands the picture url to the
 * fragment's image loader with the fragment's display options. The adapter keeps no copy of the
 * data, so it reflects courseList only when the list is redrawn.
 */
package com.lorratix.app.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratix.app.R;

import java.util.Map;

/**
 * MainFragment's rows: one chosen course (lesson name, teacher, lessons and hours, picture).
 */
class CourseListAdapter extends BaseAdapter {

	private final MainFragment fragment;
	private final Activity activity;

	CourseListAdapter(MainFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return fragment.courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; every field is set again below, so no value from
			// an earlier course remains.
			convertView = activity.getLayoutInflater().inflate(R.layout.item_course, parent, false);
		}
		Map course = (Map) getItem(position);
		((TextView) convertView.findViewById(R.id.course_name)).setText(text(course, "lessonname"));
		((TextView) convertView.findViewById(R.id.course_teacher)).setText(text(course, "teachername"));
		((TextView) convertView.findViewById(R.id.course_hours)).setText(activity.getString(
				R.string.course_hours, text(course, "chapternum"), text(course, "classhour")));
		fragment.imageLoader.displayImage(text(course, "imageurl"),
				(ImageView) convertView.findViewById(R.id.course_image), fragment.displayImageOptions);
		return convertView;
	}

	/**
	 * A missing key gives empty text rather than the string "null".
	 */
	private static String text(Map course, String key) {
		Object value = course.get(key);
		return value == null ? "" : value.toString();
	}
}

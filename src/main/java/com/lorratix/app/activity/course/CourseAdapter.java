/*
 * Keeps no data of its own: the count, the rows and each check box are read from
 * AddCourseActivity's courseList and selectedList on every call. A change to those lists therefore
 * shows only after notifyDataSetChanged. Rows are recycled through convertView, and each bind
 * attaches a new click listener that captures that row's course.
 */
package com.lorratix.app.activity.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratix.app.R;

import java.util.Map;

/**
 * AddCourseActivity's lessons (name, teacher, price, picture); a tap on a row adds the lesson to
 * the selection or takes it out.
 */
class CourseAdapter extends BaseAdapter {

	private final AddCourseActivity activity;
	private final Context context;

	CourseAdapter(AddCourseActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; attachToRoot false leaves adding the
			// row to the list itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_course, parent, false);
		}
		final Map course = (Map) getItem(position);
		((TextView) convertView.findViewById(R.id.course_name)).setText(text(course, "lessonname"));
		((TextView) convertView.findViewById(R.id.course_teacher)).setText(text(course, "teachername"));
		((TextView) convertView.findViewById(R.id.course_price)).setText(
				context.getString(R.string.course_price, text(course, "lessonrmb")));
		activity.imageLoader.displayImage(text(course, "imageurl"),
				(ImageView) convertView.findViewById(R.id.course_image), activity.displayImageOptions);
		((CheckBox) convertView.findViewById(R.id.course_check)).setChecked(activity.selectedList.contains(course));
		// A fresh listener on each bind replaces the one from the recycled view's previous row, so
		// a tap never toggles a stale course.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// contains and remove use the Map's equals, so two lessons with equal entries
				// count as one selection.
				if (activity.selectedList.contains(course)) {
					activity.selectedList.remove(course);
				} else {
					activity.selectedList.add(course);
				}
				// Redraws every row, because the check box is set only while binding.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * A missing or null value becomes an empty string, so setText and the price format never
	 * receive null.
	 */
	private static String text(Map course, String key) {
		Object value = course.get(key);
		return value == null ? "" : value.toString();
	}
}

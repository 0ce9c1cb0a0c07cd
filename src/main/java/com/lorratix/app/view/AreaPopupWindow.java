/*
 * Shows the region names in a focusable ListView inside a PopupWindow four-fifths of the screen
 * wide. Marking a row and recording a choice both go through PopupHelper, so the mark reflects
 * whatever PopupHelper holds when a row is drawn. A click records the region, then calls the
 * listener, then dismisses; the dismiss listener therefore runs after the select listener.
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
import android.widget.TextView;

import com.lorratix.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The list of regions (each a Map with "id" and "regionname") for the exam type that needs one.
 * The region last chosen (PopupHelper) is marked. Choosing one reports it and closes the popup;
 * the close listener hears every close, with or without a choice.
 */
public class AreaPopupWindow {

	public interface OnAreaSelectListener {
		void onAreaSelected(Map area);
	}

	/**
	 * A raw list; each element is cast to Map, so any other element type throws
	 * ClassCastException.
	 */
	private final List areas;
	private final PopupWindow popup;
	private OnAreaSelectListener listener;

	public AreaPopupWindow(Activity activity, List areas) {
		this.areas = areas;
		popup = new PopupWindow(activity);

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < areas.size(); i++) {
			Object name = ((Map) areas.get(i)).get("regionname");
			// A region without "regionname" shows as a blank row but can still be chosen.
			names.add(name == null ? "" : name.toString());
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// The colour is worked out on each getView, so a recycled row never keeps the mark
				// of another region.
				view.setTextColor(getContext().getResources().getColor(
						PopupHelper.isSelected((Map) AreaPopupWindow.this.areas.get(position))
								? R.color.app_color_red : android.R.color.black));
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map area = (Map) AreaPopupWindow.this.areas.get(position);
				// The choice is stored before the listener runs, so the listener already sees it
				// as the selection.
				PopupHelper.restoreSelection(area);
				if (listener != null) {
					listener.onAreaSelected(area);
				}
				popup.dismiss();
			}
		});

		popup.setContentView(listView);
		// For example, 1080 pixels wide gives 864.
		popup.setWidth(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set so that touches outside the popup dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.white)));
		// Focus lets the back key close the popup as well.
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * This setter and setOnRegionSelectListener write the same field, so whichever is called last
	 * wins.
	 */
	public void setAreaListener(OnAreaSelectListener listener) {
		this.listener = listener;
	}

	public void setOnRegionSelectListener(OnAreaSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * This and setOnCancelListener set the same dismiss listener on the popup, so the later call
	 * replaces the earlier one.
	 */
	public void setCloseListener(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}

	public void setOnCancelListener(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}
}

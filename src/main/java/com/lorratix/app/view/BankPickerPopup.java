/*
 * Shows the items' "name" values in a full-width, focusable PopupWindow. A click first dismisses
 * the popup, then reports the Map at that position. The item list is held as given, and positions
 * index straight into it.
 */
package com.lorratix.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bottom list to pick one item (each a Map with "id" and "name"): a bank, or the kind of
 * payout account. Picking reports the item and closes the list.
 */
public class BankPickerPopup {

	public interface OnItemSelectedListener {
		void onItemSelected(Map item);
	}

	private final List items;
	private final PopupWindow popup;
	private OnItemSelectedListener listener;

	public BankPickerPopup(Context context, List items) {
		this.items = items;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			// A missing "name" shows as a blank row, which can still be picked.
			Object name = ((Map) items.get(i)).get("name");
			names.add(name == null ? "" : name.toString());
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before the listener runs, so a listener may open another
				// popup without this one on top.
				popup.dismiss();
				if (listener != null) {
					listener.onItemSelected((Map) BankPickerPopup.this.items.get(position));
				}
			}
		});
		// The last argument makes the popup focusable, so the back key and outside touches close
		// it.
		popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
		popup.setOutsideTouchable(true);
	}

	/**
	 * This setter and setOnBankSelectedListener write the same field, so the last call wins.
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setOnBankSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is shown until this is called; a click can report an item only after that.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}
}

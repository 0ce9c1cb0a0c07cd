package com.lorratix.app.view;

import java.util.Map;

/**
 * Remembers the item chosen in a list popup, so the next popup shows it as chosen.
 */
public class PopupHelper {

	private static Map selection;

	public static void restoreSelection(Map item) {
		selection = item;
	}

	public static void setSelection(Map item) {
		restoreSelection(item);
	}

	static boolean isSelected(Map item) {
		return selection != null && item != null
				&& String.valueOf(selection.get("id")).equals(String.valueOf(item.get("id")));
	}
}

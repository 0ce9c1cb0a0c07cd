/*
 * Fills one wallet record row from a record map, reusing the list's recycled view when one is
 * given and inflating item_wallet_record otherwise; text turns a missing or null value into an
 * empty string.
 */
package com.lorratix.app.activity.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorratix.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * One wallet record row {lessonname, costchannel, rmb, costtime, listnumber}; costtime may be
 * milliseconds or text.
 */
class WalletRecordRow {

	static View bind(Context context, View convertView, ViewGroup parent, Map record) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_wallet_record, parent, false);
		// An empty or absent lessonname makes the title fall back to costchannel.
		String title = text(record, "lessonname");
		((TextView) row.findViewById(R.id.record_title)).setText("".equals(title) ? text(record, "costchannel") : title);
		((TextView) row.findViewById(R.id.record_amount)).setText(context.getString(R.string.wallet_rmb, text(record, "rmb")));
		((TextView) row.findViewById(R.id.record_time)).setText(time(text(record, "costtime")));
		((TextView) row.findViewById(R.id.record_desc)).setText(text(record, "listnumber"));
		return row;
	}

	private static String text(Map record, String key) {
		Object value = record.get(key);
		return value == null ? "" : value.toString();
	}

	private static String time(String value) {
		// Only strings of ten or more digits are read as epoch milliseconds and shown as
		// yyyy-MM-dd HH:mm; other text, including an empty string, is shown as it is.
		if (value.matches("\\d{10,}")) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(value)));
		}
		return value;
	}
}

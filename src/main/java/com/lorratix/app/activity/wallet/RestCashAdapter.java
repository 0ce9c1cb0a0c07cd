package com.lorratix.app.activity.wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * The bills on the wallet's first page: lesson or channel, amount, time and bill number.
 * OrdersAdapter shows the second page's rows the same way.
 */
class RestCashAdapter extends BaseAdapter {

	final MyWalletActivity activity;
	private final Context context;

	RestCashAdapter(MyWalletActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	List rows() {
		return activity.restCashList;
	}

	@Override
	public int getCount() {
		return rows() == null ? 0 : rows().size();
	}

	@Override
	public Object getItem(int position) {
		return rows().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return WalletRecordRow.bind(context, convertView, parent, (Map) getItem(position));
	}
}

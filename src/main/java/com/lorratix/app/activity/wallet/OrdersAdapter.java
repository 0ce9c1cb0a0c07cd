package com.lorratix.app.activity.wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Map;

/**
 * The purchased lessons on the wallet's second page: lesson, amount, time and bill number.
 */
class OrdersAdapter extends BaseAdapter {

	private final MyWalletActivity activity;
	private final Context context;

	OrdersAdapter(MyWalletActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.ordersList == null ? 0 : activity.ordersList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.ordersList.get(position);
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

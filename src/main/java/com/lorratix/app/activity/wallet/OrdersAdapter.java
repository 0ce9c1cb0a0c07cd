package com.lorratix.app.activity.wallet;

import android.content.Context;

import java.util.List;

/**
 * The purchased lessons on the wallet's second page: lesson, amount, time and bill number.
 */
class OrdersAdapter extends RestCashAdapter {

	OrdersAdapter(MyWalletActivity activity, Context context) {
		super(activity, context);
	}

	@Override
	List rows() {
		return activity.ordersList;
	}
}

/*
 * Receives the text replies of MyWalletActivity's HTTP requests and routes each, by the method
 * name on its HttpParams, to one of five handlers on the activity: the balance, the two bill
 * lists, Weibo sharing and the Weibo token.
 */
package com.lorratix.app.activity.wallet;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * Hands each reply of MyWalletActivity's requests to its handler, by the request's tag.
 */
class ServerStringListener implements HttpHandler.OnGetStringListener {

	private final MyWalletActivity activity;

	ServerStringListener(MyWalletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		// Replies whose method is null or unlisted reach no handler.
		if ("getRestCash".equals(param.method)) {
			activity.onRestCashResponse(result);
		} else if ("getRestCashList".equals(param.method)) {
			activity.onRestCashListResponse(result);
		} else if ("getOrdersList".equals(param.method)) {
			activity.onOrdersResponse(result);
		} else if ("shareWeibo".equals(param.method)) {
			activity.onShareResponse(result);
		} else if ("getWeiboToken".equals(param.method)) {
			activity.onTokenResponse(result);
		}
	}
}

package com.lorratix.app.activity.wallet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;

/**
 * MyWalletActivity's worker handler. what 0 and 1 carry a list reply (Bundle "resMap", JSON):
 * its "result" fills the bills list or the lessons list and the list's header. what 101 carries
 * the Weibo authorize code (obj), which is exchanged for an access token.
 */
class WalletHandler extends Handler {

	private static final String WEIBO_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
	private static final String WEIBO_REDIRECT_URL = "http://www.app.example/weibo/ok.html";

	private final MyWalletActivity activity;

	WalletHandler(MyWalletActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message is recycled once this returns, so its what is read now, not in the runnable.
		final int what = msg.what;
		if (what == 0 || what == 1) {
			Map resMap = JSONUtil.toMap(msg.getData().getString("resMap"));
			final List list = resMap != null && resMap.get("result") instanceof List
					? (List) resMap.get("result") : new ArrayList();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (what == 0) {
						activity.restCashList = list;
						activity.restCashAdapter.notifyDataSetChanged();
						activity.listHeaderText.setText(activity.getString(R.string.wallet_bill_count, list.size()));
						activity.listHeaderHint.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
					} else {
						activity.ordersList = list;
						activity.ordersAdapter.notifyDataSetChanged();
						activity.ordersHeaderText.setText(activity.getString(R.string.wallet_order_count, list.size()));
						activity.ordersHeaderHint.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
					}
				}
			});
		} else if (msg.what == 101) {
			final Map params = new HashMap();
			params.put("client_id", "YOUR_WEIBO_CLIENT_ID");
			params.put("grant_type", "authorization_code");
			params.put("code", String.valueOf(msg.obj));
			params.put("redirect_uri", WEIBO_REDIRECT_URL);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ApiClient client = new ApiClient(activity);
					client.setOnGetStringListener(new ServerStringListener(activity));
					client.setOnOtherMessageListener(new WalletOtherMessageListener(activity));
					client.submit(activity, null, null, "HTTPS-POST", "getWeiboToken", WEIBO_TOKEN_URL, "", params);
				}
			});
		}
	}
}

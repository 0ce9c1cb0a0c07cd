package com.lorratix.app.activity.wallet;

import android.content.Intent;

import com.lorratix.app.activity.WeiboLoginActivity;
import com.lorratix.app.util.TokenStore;
import com.lorratix.app.view.SharePopupWindow;

/**
 * The share target picked: WeChat chat or timeline, QQ zone, or Weibo (which asks the user to
 * authorize first when no token is kept).
 */
class PopupClickListener implements SharePopupWindow.OnShareClickListener {

	private final MyWalletActivity activity;

	PopupClickListener(MyWalletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShareClick(int target) {
		switch (target) {
			case SharePopupWindow.TARGET_WECHAT:
				activity.shareWebpage(0);
				break;
			case SharePopupWindow.TARGET_WECHAT_TIMELINE:
				activity.shareWebpage(1);
				break;
			case SharePopupWindow.TARGET_QZONE:
				activity.shareToQzone();
				break;
			case SharePopupWindow.TARGET_WEIBO:
				if ("".equals(TokenStore.readToken(activity).getAccessToken())) {
					activity.startActivityForResult(new Intent(activity, WeiboLoginActivity.class), 1000);
				} else {
					activity.shareToWeibo();
				}
				break;
			default:
				break;
		}
	}
}

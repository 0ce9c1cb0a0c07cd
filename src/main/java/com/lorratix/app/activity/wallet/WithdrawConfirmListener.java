package com.lorratix.app.activity.wallet;

import android.view.View;

import com.lorratix.app.view.WithdrawConfirmPopup;

import java.util.HashMap;
import java.util.Map;

/**
 * The withdrawal confirmed: the popup closes and the account step shows (the picked bank, or
 * the entered name when no bank was picked).
 */
class WithdrawConfirmListener implements View.OnClickListener {

	private final WithdrawalActivity activity;
	private final WithdrawConfirmPopup popup;

	WithdrawConfirmListener(WithdrawalActivity activity, WithdrawConfirmPopup popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		if (activity.accountInfo == null) {
			Map info = new HashMap();
			info.put("name", activity.nameEdit.getText().toString().trim());
			activity.accountInfo = info;
		}
		activity.showAccountInfo();
	}
}

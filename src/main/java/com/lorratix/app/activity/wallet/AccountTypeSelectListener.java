package com.lorratix.app.activity.wallet;

import android.view.View;

import com.lorratix.app.view.BankPickerPopup;

import java.util.Map;

/**
 * The payout account type picked ("0" Alipay, "1" bank card): its form shows and the saved
 * account of that type is loaded.
 */
class AccountTypeSelectListener implements BankPickerPopup.OnItemSelectedListener {

	private final Withdrawal2Activity activity;

	AccountTypeSelectListener(Withdrawal2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(Map item) {
		activity.accountType = item;
		activity.accountTypeInput.setText(String.valueOf(item.get("name")));
		if ("0".equals(item.get("id"))) {
			activity.alipayLayout.setVisibility(View.VISIBLE);
			activity.bankLayout.setVisibility(View.GONE);
			activity.loadAliAccountInfo();
		} else {
			activity.alipayLayout.setVisibility(View.GONE);
			activity.bankLayout.setVisibility(View.VISIBLE);
			if (activity.bank != null) {
				activity.loadBankAccountInfo();
			}
		}
		activity.updateSubmitState();
	}
}

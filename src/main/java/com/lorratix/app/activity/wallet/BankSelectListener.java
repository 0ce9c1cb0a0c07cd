package com.lorratix.app.activity.wallet;

import com.lorratix.app.view.BankPickerPopup;

import java.util.Map;

/**
 * The bank picked. In Withdrawal2Activity it becomes the payout bank and its saved card is
 * loaded; in WithdrawalActivity it becomes the account shown on the second step.
 */
class BankSelectListener implements BankPickerPopup.OnItemSelectedListener {

	private Withdrawal2Activity withdrawal2Activity;
	private WithdrawalActivity withdrawalActivity;

	BankSelectListener(Withdrawal2Activity activity) {
		this.withdrawal2Activity = activity;
	}

	BankSelectListener(WithdrawalActivity activity) {
		this.withdrawalActivity = activity;
	}

	@Override
	public void onItemSelected(Map item) {
		if (withdrawal2Activity != null) {
			withdrawal2Activity.bank = item;
			withdrawal2Activity.bankNameInput.setText(String.valueOf(item.get("name")));
			withdrawal2Activity.loadBankAccountInfo();
		} else {
			withdrawalActivity.accountInfo = item;
		}
	}
}

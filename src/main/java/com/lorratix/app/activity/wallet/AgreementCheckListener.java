package com.lorratix.app.activity.wallet;

import android.widget.CompoundButton;

/**
 * Ticking the agreement re-checks whether the form may be submitted.
 */
class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Withdrawal2Activity activity;

	AgreementCheckListener(Withdrawal2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (activity.accountType != null) {
			activity.updateSubmitState();
		}
	}
}

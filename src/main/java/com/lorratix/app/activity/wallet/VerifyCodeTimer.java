package com.lorratix.app.activity.wallet;

import android.os.CountDownTimer;

import com.lorratix.app.R;

/**
 * Counts down on the "send code" button until another code may be asked for, then enables it
 * again.
 */
class VerifyCodeTimer extends CountDownTimer {

	private final Withdrawal2Activity activity;

	VerifyCodeTimer(Withdrawal2Activity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.sendCodeButton.setText(activity.getString(R.string.code_countdown,
				millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		activity.sendCodeButton.setEnabled(true);
		activity.sendCodeButton.setText(R.string.get_verify_code);
	}
}

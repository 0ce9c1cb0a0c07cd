package com.lorratix.app.activity.login;

import android.os.CountDownTimer;

import com.lorratix.app.R;

/**
 * Counts down on the "get code" text until another code may be asked for, then enables it again.
 */
class VerifyCountDownTimer extends CountDownTimer {

	private final RgsActivity activity;

	VerifyCountDownTimer(RgsActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.getCodeView.setText(activity.getString(R.string.code_countdown,
				millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		activity.getCodeView.setEnabled(true);
		activity.getCodeView.setText(R.string.get_verify_code);
	}
}

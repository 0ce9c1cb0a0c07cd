package com.lorratix.app.activity.login;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lorratix.app.R;

/**
 * Counts down on the screen's "get code" text (R.id.get_verifycode) until another code may be
 * asked for, then enables it again.
 */
class CodeCountDownTimer extends CountDownTimer {

	private final TextView codeView;

	CodeCountDownTimer(Activity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		codeView = (TextView) activity.findViewById(R.id.get_verifycode);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		codeView.setText(codeView.getContext().getString(R.string.code_countdown,
				millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		codeView.setEnabled(true);
		codeView.setText(R.string.get_verify_code);
	}
}

/*
 * Drives a send-code label: while the countdown runs the TextView shows whole seconds left and is
 * disabled, and when it ends the send text returns and the view is enabled.
 */
package com.lorratix.app.views;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CodeCountDownTimer extends CountDownTimer {
  private TextView mTextView;

  public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView mTextView) {
    super(millisInFuture, countDownInterval);
    this.mTextView = mTextView;
  }

  @Override
  public void onTick(long millisUntilFinished) {
   // Integer division truncates, so 59,999 ms left shows as 59 seconds.
   mTextView.setText(millisUntilFinished /1000 + "秒");
    mTextView.setEnabled(false);
  }

  @Override
  public void onFinish() {
    mTextView.setText("发送验证码");
    mTextView.setEnabled(true);
  }
}

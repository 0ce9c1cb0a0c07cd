/*
 * Fires a listener after a set number of timer ticks. start schedules a TimerTask on the Timer's
 * background thread, and that task only posts a NORMAL message. The Handler, bound to the Looper
 * of the thread that built this object, counts the ticks and at repeatCount calls stop and then
 * onTimeout.
 */
package com.lorratix.app.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CanResetTimer {
	
	private long delay;
	private long interval;
	private TimerTask mTimerTask;
	private OnTimingListener mlistener;
	private Timer mTimer;
	
	private final static int NORMAL = 0;
	private final static int STOP = 1;
	private final static int RESET = 2;
	
	public CanResetTimer(long delay, long interval, int repeatCount) {
		this.delay = delay;
		this.interval = interval;
		mTimer = new Timer();
		// Values of zero or less become 0, and since count is already 1 after the first tick,
		// onTimeout then never fires.
		this.repeatCount = (repeatCount > 0) ? repeatCount : 0;
	}
	
	public void setOnTimingListener(OnTimingListener listener) {
		this.mlistener = listener;
	}
	
	/**
	 * Cancels any earlier task so that only one runs at a time; count is not cleared here.
	 */
	public void start() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = NORMAL;
				mTimerHander.sendMessage(message);
			}
		};
		mTimer.schedule(mTimerTask, delay, interval);
	}
	
	public void stop() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		
		this.reset();
	}
	
	public void reset() {
		this.count = 0;
	}
	
	/**
	 * After Timer.cancel the Timer rejects new tasks, so start cannot be called again on this
	 * object.
	 */
	public void destroy() {
		this.stop();
		mTimer.cancel();
	}
	
	private int count = 0;
	private int repeatCount = 0;
	private Handler mTimerHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NORMAL:
				count++;
				if (count == repeatCount) {
					stop();
					if (null != mlistener) {
						mlistener.onTimeout();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	public interface OnTimingListener {
		public void onTimeout();
	}
}

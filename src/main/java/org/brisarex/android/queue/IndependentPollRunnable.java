/*
 * Calls handleData on each tick while mSwitchQueue is on, and always reposts itself. The loop
 * therefore keeps going while the switch is off, and it reads PERIOD_TIME afresh each time.
 */
package org.brisarex.android.queue;

final class IndependentPollRunnable implements Runnable{
	final IndependentMessageQueue queue;
	IndependentPollRunnable(IndependentMessageQueue queue) {
		super();
		this.queue=queue;
	}

	@Override
	public void run() {
		// 开启消费队列
		if (IndependentMessageQueue.mSwitchQueue) {
			queue.handleData();
		}
		queue.mHandler.postDelayed(this,IndependentMessageQueue.PERIOD_TIME);
	}
}

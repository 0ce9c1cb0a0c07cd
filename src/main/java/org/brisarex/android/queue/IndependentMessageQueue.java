/*
 * Polls a database table of pending requests and sends them in batches through HttpRequest. A
 * runnable on mHandler calls handleData every PERIOD_TIME while mSwitchQueue is set. handleData
 * fills the shared MessageCache only when no request is in flight, then messages
 * IndependentHandler, which loads each entry. The two listeners registered in the constructor
 * delete answered rows, lower mQueueLength and broadcast results, and that lets the next batch
 * start.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.DBUtil;
import org.brisarex.android.util.LogUtil;

@SuppressLint("HandlerLeak")
public class IndependentMessageQueue {

	/**
	 * Static, so every instance reads from and refills the same cache.
	 */
	static final MessageCache mMessageCaches = new MessageCache();

	/**
	 * Counts requests that were sent but not yet answered. It is changed only under the
	 * IndependentMessageQueue.class lock, and handleData also reads it without the lock as a quick
	 * check.
	 */
	static int mQueueLength = 0;

	// 加载周期
	static Long PERIOD_TIME = 1000l;
	// 是否开始消费数据库的缓存
	public static boolean mSwitchQueue = false;

	// 多个线程并发请求的数量
	private static int LIMIT_CONCURRENT = 3;

	Context mContext;
	HttpRequest dataHandler;
	private Object runLock = new Object();
	private boolean runToken = false;
	static final String TAG = LogUtil
			.makeLogTag(IndependentMessageQueue.class);

	/**
	 * Holds the last batch read; IndependentHandler uses its size as the number of cached entries
	 * to load.
	 */
	List mList = new ArrayList();
	Map objMap = null;

	LocalBroadcastManager mLocalBroadcastManager;

	private Runnable myRunnable = new IndependentPollRunnable(this);

	/**
	 * Built without a Looper argument, so it binds to the constructing thread, which must have
	 * one. The poll runnable and the batch loading both run on that thread.
	 */
	Handler mHandler = new IndependentHandler(this);

	public IndependentMessageQueue(Context mContext, HttpRequest dataHandler) {
		this.mContext = mContext;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		this.dataHandler = dataHandler;
		this.dataHandler.setOnOtherMessageListener(new IndependentOtherMessageListener(this));
		this.dataHandler.setOnGetStringListener(new IndependentGetStringListener(this));
		// 开启循环读取数据
		mHandler.post(myRunnable);
	}

	public static void addToQueue(Context context, String action,
			String request_type, String method, String wsid,
			String encrypt_mode, String mapOrList) {
		DBUtil.pushQueue(context, action, request_type, method, wsid,
				encrypt_mode, mapOrList);
	}

	/**
	 * 处理数据
	 */

	final void handleData() {
		// 如果正在读取数据，则返回
		if (runToken)
			return;
		//分析读取队列和写入队列，如果正在读取数据，则返回
		if (mQueueLength != 0)
			return;
		// The checks are repeated inside the lock because another caller may start a batch between
		// the first check and taking the lock. The finally block clears runToken on every exit,
		// including the early returns.
		synchronized (runLock) {
			try {
				// 如果正在读取数据，则返回
				if (runToken)
					return;
				//分析读取队列和写入队列，如果正在读取数据，则返回
				if (mQueueLength != 0)
					return;
				runToken = true;
				// 缓存为空 的时候重新读取数据库
				if (!mMessageCaches.hasCache()) {
					// Passes createtime and LIMIT_CONCURRENT to DBUtil, along with the columns
					// that IndependentHandler later reads back by name.
					mList = DBUtil.getForMapList(mContext, "tf_data_cache",
							new String[] { "uuid", "action", "request_type",
									"method", "wsid", "encrypt_mode",
									"maporlist" }, null, null, "createtime",
							String.valueOf(LIMIT_CONCURRENT));
					if (mList == null || mList.size() == 0) {
						return;
					} else {
						Log.i(TAG, "缓存为空，写入缓存中");
						mMessageCaches.putMessages(mList);
						// Loading is handed to mHandler instead of being done here. A poll that
						// runs before that message is handled finds the cache non-empty and reads
						// nothing.
						mHandler.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
			} finally {
				runToken = false;
			}
		}

	}

	/**
	 * 判断队列是否为空
	 * 
	 * @return true为空 反之为false
	 */
	public static boolean isQueueEmpty(Context context) {
		// 数据库返回的条数
		int count = DBUtil.getForCount(context, "tf_data_cache", null, null);
		if (count > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only an upper cap of 6 is applied, so 10 becomes 6 while 0 or less is kept as given.
	 */
	public static void setLimit(int limit) {
		// 设置并发请求数
		LIMIT_CONCURRENT = limit;
		// 设置并发请求数的最大允许值
		if (LIMIT_CONCURRENT > 6) {
			LIMIT_CONCURRENT = 6;
		}
	}

	/**
	 * A value of 200 becomes 500, and the poll runnable picks up the new value when it next
	 * reschedules.
	 */
	public static void setPeriodTime(int periodTime) {
		// 设置查询数据库缓存周期
		PERIOD_TIME = (long) periodTime;
		// 设置周期的最小值
		if (PERIOD_TIME < 500) {
			PERIOD_TIME = (long) 500;
		}
	}
}

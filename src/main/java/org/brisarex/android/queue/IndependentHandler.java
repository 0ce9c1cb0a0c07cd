/*
 * For message 0, sends one load per entry of the batch that handleData has just cached. Each load
 * is counted as in flight, so no further batch is read until every answer has lowered the count
 * again.
 */
package org.brisarex.android.queue;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Map;

import org.brisarex.android.util.JSONUtil;

class IndependentHandler extends Handler{
	final IndependentMessageQueue queue;
	IndependentHandler(IndependentMessageQueue queue) {
		super();
		this.queue=queue;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Takes one cached entry for each element of mList, so a batch of 3 gives 3 loads and
			// an in-flight count of 3. Once the cache is used up it returns null, and that pass is
			// skipped.
			for (int i = 0; i < queue.mList.size(); i++) {
				queue.objMap = (Map) IndependentMessageQueue.mMessageCaches.getMessages();
				if (queue.objMap != null) {
					Log.i(IndependentMessageQueue.TAG, "缓存非空，读取中");
					// 请求数量统计
					synchronized (IndependentMessageQueue.class) {
						IndependentMessageQueue.mQueueLength++;
					}
					queue.dataHandler.load(queue.mContext, (String) queue.objMap.get("uuid"),
							(String) queue.objMap.get("action"),
							(String) queue.objMap.get("request_type"),
							(String) queue.objMap.get("method"),
							(String) queue.objMap.get("wsid"),
							(String) queue.objMap.get("encrypt_mode"),
							JSONUtil.toMap((String) queue.objMap.get("maporlist")));
				}
			}
			break;
		default:
			break;
		}
	}
}

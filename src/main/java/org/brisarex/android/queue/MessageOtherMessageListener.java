/*
 * Handles a non-success answer for MessageQueue. It removes the entry by uuid, lowers the
 * in-flight count and broadcasts the request details with the response text in both the status and
 * datas extras.
 */
package org.brisarex.android.queue;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpHandler.OnOtherMessageListener;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.JSONUtil;

class MessageOtherMessageListener implements OnOtherMessageListener{
	final MessageQueue queue;
	MessageOtherMessageListener(MessageQueue queue) {
		super();
		this.queue=queue;
	}

	@Override
	public void onOtherMessage(String taskId, String datas,
							   HttpParams params) {
		// 在队列中删除该数据
		for(Map map : (List<Map>) MessageQueue.queueList){
			// Entries stay in queueList while in flight, so this removal is what keeps the next
			// batch from sending the request again. Breaking right after remove keeps the iterator
			// off the changed list.
			if (params.uuid.equals(map.get("uuid"))){
				MessageQueue.queueList.remove(map);
				break;
			}
		}
		// 请求数量统计
		synchronized (MessageQueue.class) {
			// Uses the same lock as the increment in MessageQueue.handleData.
			MessageQueue.mQueueLength--;
		}
		Intent intent = new Intent(params.action);
		// 请求方法
		intent.putExtra("method", params.method);
		// 请求id
		intent.putExtra("wsid", params.wsid);
		intent.putExtra("encrypt_mode", params.encrypt_mode);
		// 请求参数
		intent.putExtra("param", JSONUtil.toJson(params.param));
		intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
		// 请求data
		intent.putExtra("data", JSONUtil.toJson(params.data));
		// 请求文件
		intent.putExtra("images", JSONUtil.toJson(params.images));
		intent.putExtra("status", datas);
		intent.putExtra("datas", datas);
		queue.mLocalBroadcastManager.sendBroadcast(intent);
	}
}

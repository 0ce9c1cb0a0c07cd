/*
 * Handles the two failure callbacks for MessageQueue. Each removes the request from the in-memory
 * list by uuid, lowers the in-flight count and broadcasts the request details with a fixed status
 * and text. The codes are 14 for a request failure and 13 for a service error.
 */
package org.brisarex.android.queue;

import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpHandler.OnWsErrorListener;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.JSONUtil;

class MessageWsErrorListener implements OnWsErrorListener{
	final MessageQueue queue;
	MessageWsErrorListener(MessageQueue queue) {
		super();
		this.queue=queue;
	}

	@Override
	public void onWsFailure(String taskId, String datas,
							HttpParams params) {
		// 数据查询失败，在队列中删除该数据
		for(Map map : (List<Map>) MessageQueue.queueList){
			// As in the other listeners, stopping right after remove keeps the iterator from
			// advancing over the changed list.
			if (params.uuid.equals(map.get("uuid"))){
				MessageQueue.queueList.remove(map);
				break;
			}
		}
		// 请求数量统计
		synchronized (MessageQueue.class) {
			// Failures also release their slot, so a failed request does not hold back the next
			// batch.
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
		// The callback's own datas value is not forwarded; receivers get only this code and a
		// fixed failure text.
		intent.putExtra("status", String.valueOf(14));
		intent.putExtra("datas", "请求失败");
		queue.mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Follows the same steps as onWsFailure and differs only in status 13 and its text.
	 */
	@Override
	public void onWsError(String taskId, String datas, HttpParams params) {
		// 数据查询失败，在队列中删除该数据
		for(Map map : (List<Map>) MessageQueue.queueList){
			if (params.uuid.equals(map.get("uuid"))){
				MessageQueue.queueList.remove(map);
				break;
			}
		}
		// 请求数量统计
		synchronized (MessageQueue.class) {
			// Lowered under MessageQueue.class, the same lock the increment in handleData uses.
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
		intent.putExtra("status", String.valueOf(13));
		intent.putExtra("datas", "服务异常");
		queue.mLocalBroadcastManager.sendBroadcast(intent);
	}
}

/*
 * Handles a successful answer to a request from the database-backed queue. It deletes the
 * request's tf_data_cache row and lowers the shared in-flight count. It then broadcasts the
 * request's details and the response text locally, using the request's action as the intent
 * action.
 */
package org.brisarex.android.queue;

import android.content.Intent;
import android.util.Log;

import org.brisarex.android.http.HttpHandler.OnGetStringListener;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.DBUtil;
import org.brisarex.android.util.JSONUtil;

class IndependentGetStringListener implements OnGetStringListener{
	final IndependentMessageQueue queue;
	IndependentGetStringListener(IndependentMessageQueue queue) {
		super();
		this.queue=queue;
	}

	@Override
	public void onGetString(String taskId, String datas,
			HttpParams params) {
		Log.i(IndependentMessageQueue.TAG, "setOnGetStringListener data = "
				+ datas + ", params = " + params);
		// 数据查询成功，在缓存中删除该数据，uuid中的单引号需转义
		String sql = "delete from tf_data_cache where uuid ='"
				+ String.valueOf(params.uuid).replace("'", "''")
				+ "'";
		// Deleting the row takes the request out of the table, so the next batch read from
		// tf_data_cache cannot send it again.
		DBUtil.execSQL(queue.mContext, sql);
		// 请求数量统计
		synchronized (IndependentMessageQueue.class) {
			// This is the counterpart of the increment in IndependentHandler and uses the same
			// class lock. When it returns to zero, handleData may read the next batch.
			IndependentMessageQueue.mQueueLength--;
		}
		Intent intent = new Intent(params.action);
		// 请求方法
		intent.putExtra("method", params.method);
		// 请求id
		intent.putExtra("wsid", params.wsid);
		// 加密方式
		intent.putExtra("encrypt_mode", params.encrypt_mode);
		// 请求参数
		intent.putExtra("param", JSONUtil.toJson(params.param));
		intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
		// 请求data
		intent.putExtra("data", JSONUtil.toJson(params.data));
		// 请求文件
		intent.putExtra("images", JSONUtil.toJson(params.images));
		// Status 200 marks success here, while the other-message listener puts the response text
		// in status instead.
		intent.putExtra("status", "200");
		intent.putExtra("datas", datas);
		queue.mLocalBroadcastManager.sendBroadcast(intent);
	}
}

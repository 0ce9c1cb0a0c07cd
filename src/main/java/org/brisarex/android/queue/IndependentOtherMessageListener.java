/*
 * Handles a non-success answer the same way as the success listener: it deletes the tf_data_cache
 * row, lowers the in-flight count and broadcasts on the request's action. The difference is that
 * the response text goes into both the status and the datas extras.
 */
package org.brisarex.android.queue;

import android.content.Intent;
import android.util.Log;

import org.brisarex.android.http.HttpHandler.OnOtherMessageListener;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.DBUtil;
import org.brisarex.android.util.JSONUtil;

class IndependentOtherMessageListener implements OnOtherMessageListener{
	final IndependentMessageQueue queue;
	IndependentOtherMessageListener(IndependentMessageQueue queue) {
		super();
		this.queue=queue;
	}

	@Override
	public void onOtherMessage(String taskId, String datas,
			HttpParams params) {
		Log.i(IndependentMessageQueue.TAG, "setOnOtherMessageListener data = "
				+ datas + ", params = " + params);
		// 在缓存中删除该数据，uuid中的单引号需转义
		String sql = "delete from tf_data_cache where uuid ='"
				+ String.valueOf(params.uuid).replace("'", "''")
				+ "'";
		// The row is deleted on this path too, so the request is not read and sent again.
		DBUtil.execSQL(queue.mContext, sql);
		// 请求数量统计
		synchronized (IndependentMessageQueue.class) {
			// Lowered under the same class lock as the increment in IndependentHandler; at zero
			// the next batch may be read.
			IndependentMessageQueue.mQueueLength --;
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
		// Receivers can tell this outcome apart from success by status, which holds the response
		// text here instead of 200.
		intent.putExtra("status", datas);
		intent.putExtra("datas", datas);
		queue.mLocalBroadcastManager.sendBroadcast(intent);
	}
}

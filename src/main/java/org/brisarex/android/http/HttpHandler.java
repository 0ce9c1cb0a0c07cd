package org.brisarex.android.http;

import java.util.List;
import java.util.Map;

/**
 * Every callback receives the service ID and the HttpParams of the request, so one listener can
 * serve several calls and tell them apart.
 */
public interface HttpHandler extends HttpStatus {

	/**数据集结果为空
	 */
	public interface OnEmptyResultListener {
		
		/**结果集为空
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onEmptyResult(String wsid,String msg,HttpParams param);
	}

	/**
	 * The List is untyped, so its element type is not fixed here; the caller must know what the
	 * service returns.
	 */
	public interface OnGetDataListListener {
		/**查询列表返回
		 * @param wsid 服务ID
		 * @param result 查询返回的列表
		 * @param param http参数
		 */
		public void onGetDataList(String wsid,List result,HttpParams param);
	}

	public interface OnGetMapListListener {
		/**查询列表返回
		 * @param wsid 服务ID
		 * @param result 查询返回的列表map
		 * @param param http参数
		 */
		public void onGetMapList(String wsid,List result,HttpParams param);
	}

	public interface OnGetMapListener {
		/**查询单个map返回
		 * @param wsid 服务ID
		 * @param result 查询返回的map
		 * @param param http参数
		 */
		public void onGetMap(String wsid,Map result,HttpParams param);
	}

	/**对当前mappedwsresultlist的key和value对调后输出
	 */
	public interface OnGetSimpleMapListListener {
		/**查询列表返回
		 * @param wsid 服务ID
		 * @param result 对当前mappedwsresultlist的key和value对调后输出
		 * @param param http参数
		 */
		public void onGetSimpleMapList(String wsid,List result,HttpParams param);
	}

	public interface OnGetStringListListener {
		/**查询列表返回
		 * @param wsid 服务ID
		 * @param result 查询返回的列表string
		 * @param param http参数
		 */
		public void onGetStringList(String wsid,List result,HttpParams param);
	}

	/**
	 * 服务响应监听器for 'String'
	 */
	public interface OnGetStringListener {
		/**查询单个string返回
		 * @param wsid 服务ID
		 * @param result 查询返回的string
		 * @param param http参数
		 */
		public void onGetString(String wsid,String result,HttpParams param);
	}

	public interface OnLocalErrorListener {

		/**本地通信故障,或远程处理错误
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onLocalError(String wsid,String msg,HttpParams param);
		
	}

	/**
	 * Separate from onSuccess: it reports that the data was kept locally rather than accepted by
	 * the server.
	 */
	public interface OnOfflineSubmitListener {
		/**提交成功, 数据已经保存在本地, 等待联线后, 自动提交
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onOfflineSubmit(String wsid,String msg,HttpParams param);
	}

	public interface OnOtherMessageListener {
		/**
		 * 返回了其它信息
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onOtherMessage(String wsid,String msg,HttpParams param);
		
	}

	/**
	 * Both outcomes go to one listener, so an implementation must handle success and failure.
	 */
	public interface OnSubmitListener {
		/**提交成功回调
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onSuccess(String wsid,String msg,HttpParams param);
		
		/**提交失败回调
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onFailure(String wsid,String msg,HttpParams param);
	}

	/**
	 * The connect, session and socket timeouts each have their own listener, so a caller registers
	 * only those it handles.
	 */
	public interface OnWsConnectTimeoutListener {
		/**
		 * 连接超时提示
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onWsConnectTimeout(String wsid,String msg,HttpParams param);
	}

	/**
	 * onWsError carries the server's error message, while onWsFailure reports that the server
	 * failed to process the request.
	 */
	public interface OnWsErrorListener {

		/**
		 * 服务器返回错误信息
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onWsError(String wsid, String msg, HttpParams param);
		/**
		 * 服务器处理错误
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onWsFailure(String wsid, String msg, HttpParams param);
	}

	public interface OnWsSessionTimeoutListener {
		/**
		 * session超时提示
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onWsSessionTimeout(String wsid,String msg,HttpParams param);
	}

	public interface OnWsSocketTimeoutListener {
		/**
		 * 会话超时提示
		 * @param wsid 服务ID
		 * @param msg 返回消息
		 * @param param http参数
		 */
		public void onWsSocketTimeout(String wsid,String msg,HttpParams param);
	}
}

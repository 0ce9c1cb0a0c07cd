/*
 * Sends HTTP and web-service requests on a background AsyncTask and routes each JSON reply to a
 * listener chosen by its result code. submit (which load and save reach) packs its arguments into
 * HttpParams and starts an HttpTask. In the background the task builds the parameter map with
 * onBuildParamPairs and picks an HttpAccess call by request_type. Back on the main thread,
 * onBuildHttpResult parses the reply and handleResult dispatches it. handleResult first consults
 * the optional message filter, then switches on the code, using the listeners set through the
 * chaining setters or falling back to toast methods that a subclass may override.
 */
package org.brisarex.android.http;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpHandler.OnEmptyResultListener;
import org.brisarex.android.http.HttpHandler.OnGetDataListListener;
import org.brisarex.android.http.HttpHandler.OnGetMapListListener;
import org.brisarex.android.http.HttpHandler.OnGetMapListener;
import org.brisarex.android.http.HttpHandler.OnGetSimpleMapListListener;
import org.brisarex.android.http.HttpHandler.OnGetStringListListener;
import org.brisarex.android.http.HttpHandler.OnGetStringListener;
import org.brisarex.android.http.HttpHandler.OnLocalErrorListener;
import org.brisarex.android.http.HttpHandler.OnOfflineSubmitListener;
import org.brisarex.android.http.HttpHandler.OnOtherMessageListener;
import org.brisarex.android.http.HttpHandler.OnSubmitListener;
import org.brisarex.android.http.HttpHandler.OnWsConnectTimeoutListener;
import org.brisarex.android.http.HttpHandler.OnWsErrorListener;
import org.brisarex.android.http.HttpHandler.OnWsSessionTimeoutListener;
import org.brisarex.android.http.HttpHandler.OnWsSocketTimeoutListener;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.ThrowableUtil;

public class HttpRequest
{
	/**
	 * These tags select the transport in HttpTask.doInBackground, where request_type is compared
	 * case-insensitively, so "get" also picks GET; any other value, including null or "POST",
	 * falls through to the plain doPost branch.
	 */
	public static final String HTTP_REQUEST_GET = "GET";
	public static final String HTTP_REQUEST_POST = "POST";
	public static final String HTTPS_REQUEST_POST = "HTTPS-POST";
	public static final String HTTPS_REQUEST_POST_BY_JSON = "HTTPS-POST-BY-JSON";
	public static final String HTTP_REQUEST_POST_BY_JSON = "POST-BY-JSON";
	public static final String HTTP_WEBSERVICE = "WEBSERVICE";
	
	/**
	 * Set by onDestroy and read in HttpTask.onPostExecute; it does not stop a request already
	 * running, it only drops its result before parsing, so no listener or toast fires for it
	 * afterwards.
	 */
	boolean mExitTasksEarly = false;//程序退出是终止所有 gatway请求
	/**
	 * Used for every toast shown by the default handlers and by handleResult's error path; the
	 * Context given to submit goes only to the network call.
	 */
	private Context mContext;
	/**
	 * Asked first in handleResult; returning true ends handling there, so no listener, default
	 * toast or error toast runs for that result.
	 */
	private IMessageFilter mMessageFilter;//消息过滤器 （在处理服务器返回的消息前作出过滤动作）
	/**
	 * The result listeners below are looked up by code in handleResult; when the one needed by
	 * codes 0 to 5 or 8 to 10 is null, handleResult throws and shows its diagnostic toast instead.
	 */
	private OnGetMapListener mGetMapListener;
	private OnGetDataListListener mGetDataListListener;
	private OnGetMapListListener mGetMapListListener;
	private OnGetSimpleMapListListener mGetSimpleMapListListener;
	private OnGetStringListListener mGetStringListListener;
	private OnGetStringListener mGetStringListener;
	private OnEmptyResultListener mEmptyResultListener;
	private OnSubmitListener mSubmitListener;
	private OnOfflineSubmitListener mOfflineSubmitListener;
	/**
	 * The timeout and error listeners are optional: for codes 11 to 17 a null listener makes
	 * handleResult fall back to the matching toast method of this class.
	 */
	private OnWsSessionTimeoutListener mWsSessionTimeoutListener;
	private OnWsErrorListener mWsErrorListener;
	private OnLocalErrorListener mLocalErrorListener;
	private OnOtherMessageListener mOtherMessageListener;
	private OnWsSocketTimeoutListener mWsSocketTimeoutListener;
	private OnWsConnectTimeoutListener mWsConnectTimeoutListener;
	
	/**
	 * Setters return this so listeners can be chained after construction; handleResult reads the
	 * fields at dispatch time, so they must be set before a reply arrives.
	 */
	public HttpRequest(Context context) {
		mContext = context;
	}

	/**
	 * 消息过滤器
	 */
	public IMessageFilter getMessageFilter() {
		return mMessageFilter;
	}
	
	/**
	 * 消息过滤器
	 */
	public HttpRequest setMessageFilter(IMessageFilter messageFilter) {
		mMessageFilter = messageFilter;
		return this;
	}
	
	/**
	 * 返回数据的监听(列表为空)
	 */
	public OnEmptyResultListener getOnEmptyResultListener() {
		return mEmptyResultListener;
	}

	/**
	 * 返回数据的监听(列表为空)
	 */
	public HttpRequest setOnEmptyResultListener(OnEmptyResultListener listener) {
		mEmptyResultListener = listener;
		return this;
	}

	/**
	 * 返回数据的监听(列表)
	 */
	public OnGetDataListListener getOnGetDataListListener() {
		return mGetDataListListener;
	}

	/**
	 * 返回数据的监听(列表)
	 */
	public HttpRequest setOnGetDataListListener(OnGetDataListListener listener) {
		mGetDataListListener = listener;
		return this;
	}

	/**
	 * 返回数据的监听(Map列表)
	 */
	public OnGetMapListListener getOnGetMapListListener() {
		return mGetMapListListener;
	}

	/**
	 * 返回数据的监听(Map列表)
	 */
	public HttpRequest setOnGetMapListListener(OnGetMapListListener listener) {
		mGetMapListListener = listener;
		return this;
	}

	/**
	 * 返回数据的监听(Map)
	 */
	public OnGetMapListener getOnGetMapListener() {
		return mGetMapListener;
	}

	/**
	 * 返回数据的监听(Map)
	 */
	public HttpRequest setOnGetMapListener(OnGetMapListener listener) {
		mGetMapListener = listener;
		return this;
	}

	/**
	 * 返回数据的监听(精简的Map列表)
	 */
	public OnGetSimpleMapListListener getOnGetSimpleMapListListener() {
		return mGetSimpleMapListListener;
	}

	/**
	 * 返回数据的监听(精简的Map列表)
	 */
	public HttpRequest setOnGetSimpleMapListListener(OnGetSimpleMapListListener listener) {
		mGetSimpleMapListListener = listener;
		return this;
	}

	/**
	 * 返回数据的监听(String列表)
	 */
	public OnGetStringListListener getOnGetStringListListener() {
		return mGetStringListListener;
	}

	/**
	 * 返回数据的监听(String列表)
	 */
	public HttpRequest setOnGetStringListListener(OnGetStringListListener listener) {
		mGetStringListListener = listener;
		return this;
	}

	/**
	 * 返回数据的监听(String对象)
	 */
	public OnGetStringListener getOnGetStringListener() {
		return mGetStringListener;
	}

	/**
	 * 返回数据的监听(String对象)
	 */
	public HttpRequest setOnGetStringListener(OnGetStringListener listener) {
		mGetStringListener = listener;
		return this;
	}

	public OnLocalErrorListener getOnLocalErrorListener() {
		return mLocalErrorListener;
	}

	public HttpRequest setOnLocalErrorListener(OnLocalErrorListener listener) {
		mLocalErrorListener = listener;
		return this;
	}

	public OnOfflineSubmitListener getOnOfflineSubmitListener() {
		return mOfflineSubmitListener;
	}

	public HttpRequest setOnOfflineSubmitListener(OnOfflineSubmitListener listener) {
		mOfflineSubmitListener = listener;
		return this;
	}

	public OnOtherMessageListener getOnOtherMessageListener() {
		return mOtherMessageListener;
	}

	/**
	 * Only result code 16 reaches this listener; unknown codes take the default branch, which
	 * calls onOtherMessage directly.
	 */
	public HttpRequest setOnOtherMessageListener(OnOtherMessageListener listener) {
		mOtherMessageListener = listener;
		return this;
	}
	
	/**
	 * 提交返回后监听
	 */
	public OnSubmitListener getOnSubmitListener() {
		return mSubmitListener;
	}

	/**
	 * 提交返回后监听(成功或失败)
	 */
	public HttpRequest setOnSubmitListener(OnSubmitListener listener) {
		// The same listener receives code 0 as onSuccess and code 10 as onFailure, both with the
		// data already turned into a string.
		mSubmitListener = listener;
		return this;
	}

	public OnWsConnectTimeoutListener getOnWsConnectTimeoutListener() {
		return mWsConnectTimeoutListener;
	}

	public HttpRequest setOnWsConnectTimeoutListener(OnWsConnectTimeoutListener listener) {
		mWsConnectTimeoutListener = listener;
		return this;
	}

	public OnWsErrorListener getOnWsErrorListener() {
		return mWsErrorListener;
	}

	/**
	 * Serves two codes: 13 calls onWsError and 14 calls onWsFailure.
	 */
	public HttpRequest setOnWsErrorListener(OnWsErrorListener listener) {
		mWsErrorListener = listener;
		return this;
	}

	public OnWsSessionTimeoutListener getOnWsSessionTimeoutListener() {
		return mWsSessionTimeoutListener;
	}

	public HttpRequest setOnWsSessionTimeoutListener(OnWsSessionTimeoutListener listener) {
		mWsSessionTimeoutListener = listener;
		return this;
	}

	public OnWsSocketTimeoutListener getOnWsSocketTimeoutListener() {
		return mWsSocketTimeoutListener;
	}

	public HttpRequest setOnWsSocketTimeoutListener(OnWsSocketTimeoutListener listener) {
		mWsSocketTimeoutListener = listener;
		return this;
	}

	public String getUrl(HttpParams httpParams)
	{
		return null;
	}

	/**
	 * 与 HttpParams 对应生成 HttpResult
	 */
	public HttpResult onBuildHttpResult(HttpParams httpParams, String data)
	{
		// The reply is expected as a JSON object with result_code and data keys; data is kept as
		// whatever JSONUtil produced, and handleResult casts it according to the code.
		HttpResult rtn = new HttpResult();
		rtn.httpParams = httpParams;
		try// 解析数据
		{
			Map allMap = JSONUtil.toSimpleMap(data);
			// A missing result_code gives String.valueOf(null) = "null", which parseInt rejects;
			// that and any parse error land in the catch with code 16. Example: the task's
			// fallback "{result_code:15}" yields code 15 with data null.
			rtn.code = Integer.parseInt(String.valueOf(allMap.get("result_code")));
			rtn.data = allMap.get("data");
		} 
		catch (Exception e)
		{
			// 16 routes the reply to the other-message handling in handleResult.
			rtn.code = 16;// 数据格式不正确
			rtn.data = null;
		}
		return rtn;
	}

	/**
	 * 根据 httpParams 里的数据，创建参数键值对 准备发往server
	 */
	public Map onBuildParamPairs(HttpParams httpParams)
	{
		// paramEx is copied first and param second, so on a duplicate key the value from param
		// wins; submit always sets paramEx to null, so only HttpParams filled another way add
		// extra entries.
		Map rtn = new HashMap();
		if (httpParams.paramEx != null)
		{
			rtn.putAll(httpParams.paramEx);
		}
		if (httpParams.param != null)
		{
			rtn.putAll(httpParams.param);
		}
		// The merged map goes to HttpParameterBuilder with method, wsid, data and images, and its
		// return value, not the merged map, is what the task sends.
		rtn = HttpParameterBuilder.buildParamPairs(httpParams.method, 
				httpParams.wsid, rtn, httpParams.data, httpParams.images);
		return rtn;
	}

	public void onDestroy()
	{
		// 程序退出是终止所有 gatway请求
		mExitTasksEarly = true;
	}

	/**
	 * 消息处理：本地异常
	 */
	public void onLocalError(String wsid, String data, HttpParams params)
	{
		// Shows data itself only when it is longer than three characters; null, empty or short
		// text such as "ok" gives the fixed message. onOtherMessage, onWsError and onWsFailure
		// follow the same rule.
		int duraion = CONST_TOAST_TIIME;
		if (data != null && data.length()>3) {
			Toast.makeText(mContext, data, duraion).show();
		} else {
			Toast.makeText(mContext, "本地异常！", duraion).show();
		}
	}
	/**
	 * Toast.LENGTH_SHORT is a compile-time constant, so this final field already holds its value
	 * in the methods above that read it.
	 */
	private final int CONST_TOAST_TIIME = Toast.LENGTH_SHORT;

	/**
	 * 消息处理：数据异常（JSON解析异常）
	 */
	public void onOtherMessage(String wsid, String data, HttpParams params)
	{
		int duraion = CONST_TOAST_TIIME;
		if (data != null && data.length()>3) {
			Toast.makeText(mContext, data, duraion).show();
		} else {
			Toast.makeText(mContext, "数据格式不正确！", duraion).show();
		}
	}

	/**
	 * 消息处理：连接超时
	 */
	public void onWsConnectTimeout(String wsid, String data, HttpParams params)
	{
		// Connection, session and socket timeouts ignore data and always show a fixed text.
		Toast.makeText(mContext, "连接超时！", CONST_TOAST_TIIME).show();
	}

	/**
	 * 消息处理：服务器返回错误
	 */
	public void onWsError(String wsid, String data, HttpParams params){
		int duraion = CONST_TOAST_TIIME;
		if (data != null && data.length()>3) {
			Toast.makeText(mContext, data, duraion).show();
		} else {
			Toast.makeText(mContext, "服务异常！", duraion).show();
		}
	}

	/**
	 * 消息处理：请求失败
	 */
	public void onWsFailure(String wsid, String data, HttpParams params){
		int duraion = CONST_TOAST_TIIME;
		if (data != null && data.length()>3) {
			Toast.makeText(mContext, data, duraion).show();
		} else {
			Toast.makeText(mContext, "请求失败！", duraion).show();
		}
	}

	/**
	 * 处理消息：会话超时处理
	 */
	public void onWsSessionTimeout(String wsid, String data, HttpParams params)
	{
		Toast.makeText(mContext, "会话超时。", CONST_TOAST_TIIME).show();
	}

	/**
	 * 消息处理：请求操作超时
	 */
	public void onWsSocketTimeout(String wsid, String data, HttpParams params){
		Toast.makeText(mContext, "请求操作超时。", CONST_TOAST_TIIME).show();
	}
	
	/**
	 * result 的处理方法
	 */
	public void handleResult(HttpResult result)
	{
		// result.httpParams must be non-null: it is read here, outside the try, so a null would
		// propagate to the caller.
		HttpParams params = result.httpParams;
		String wsid = result.httpParams.wsid;
		Object data = result.data;
		try
		{
			if (mMessageFilter != null && mMessageFilter.doFilter(result)) {
				// 拦截消息过滤：提醒消息等
				return;
			}

			// dataString stays empty for codes 1 to 3, whose data is passed on as a Map or List,
			// and for null data; every other code gets data.toString(). Example: code 0 with data
			// 42 gives "42".
			String dataString = "";
			if (data != null && result.code != 1 && result.code != 2 && result.code != 3) {
				// 不是 Map、Map列表、数据列表
				dataString = data.toString();
			}

			// Codes 0 to 5 and 8 to 10 require their listener and throw when it is missing; codes
			// 11 to 17 prefer a listener but fall back to this class's toast methods; 6, 7 and any
			// other code go to onOtherMessage.
			switch (result.code)
			{
			case 0: // 提交返回 :成功
				if (mSubmitListener != null)
				{
					mSubmitListener.onSuccess(wsid, dataString, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnSubmitListener.");
				}
				break;
			case 1: // 返回MAP
				if (mGetMapListener != null)
				{
					// The casts assume the data shape matches the code; a mismatch raises
					// ClassCastException, which the catch below reports the same way as a missing
					// listener.
					mGetMapListener.onGetMap(wsid, (Map) data, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnGetMapListener.");
				}
				break;
			case 2: // 返回MAP列表
				if (mGetMapListListener != null)
				{
					mGetMapListListener.onGetMapList(wsid, (List) data, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnGetMapListListener.");
				}
				break;
			case 3: // 返回数据列表
				if (mGetDataListListener != null)
				{
					mGetDataListListener.onGetDataList(wsid, (List) data, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnGetDataListListener.");
				}
				break;
			case 4: // 返回String对象
				if (mGetStringListener != null)
				{
					mGetStringListener.onGetString(wsid, dataString, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnGetStringListener.");
				}
				break;
			case 5: // 返回数据列表 ：为空
				if (mEmptyResultListener != null)
				{
					mEmptyResultListener.onEmptyResult(wsid, dataString, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnEmptyResultListener.");
				}
				break;
			case 8: // 返回String列表
				if (mGetStringListListener != null)
				{
					mGetStringListListener.onGetStringList(wsid, (List) data, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnGetStringListListener.");
				}
				break;
			case 9: // 返回精简数据列表
				if (mGetSimpleMapListListener != null)
				{
					mGetSimpleMapListListener.onGetSimpleMapList(wsid, (List) data, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnGetSimpleMapListListener.");
				}
				break;
			case 10: // 提交返回 :失败
				if (mSubmitListener != null)
				{
					mSubmitListener.onFailure(wsid, dataString, params);
				}
				else
				{
					throw new Exception("Undefined HttpHandler.OnSubmitListener.");
				}
				break;
			case 11: // 服务器返回 :连接超时（服务器）
				if (mWsConnectTimeoutListener != null) {
					mWsConnectTimeoutListener.onWsConnectTimeout(wsid, dataString, params);
				} else {
	                onWsConnectTimeout(wsid,dataString,params);
				}
				break;
			case 12: // 服务器返回 :会话超时
				if (mWsSessionTimeoutListener != null) {
					mWsSessionTimeoutListener.onWsSessionTimeout(wsid,dataString,params);
				} else {
	                onWsSessionTimeout(wsid,dataString,params);
				}
				break;
			case 13: // 服务器返回 :服务器异常
				if (mWsErrorListener != null) {
					mWsErrorListener.onWsError(wsid,dataString,params);
				} else {
	                onWsError(wsid,dataString,params);
				}
				break;
			case 14: // 服务器返回 :请求失败
				if (mWsErrorListener != null) {
					mWsErrorListener.onWsFailure(wsid,dataString,params);
				} else {
	                onWsFailure(wsid,dataString,params);
				}
				break;
			case 15: // 本地异常
				if (mLocalErrorListener != null) {
					mLocalErrorListener.onLocalError(wsid,dataString,params);
				} else {
	                onLocalError(wsid,dataString,params);
				}
				break;
			case 16: // 其他消息
				if (mOtherMessageListener != null) {
					mOtherMessageListener.onOtherMessage(wsid,dataString,params);
				} else {
	                onOtherMessage(wsid,dataString,params);
				}
				break;
			case 17: // 服务器返回 :操作超时
				if (mWsSocketTimeoutListener != null) {
					mWsSocketTimeoutListener.onWsSocketTimeout(wsid,dataString,params);
				} else {
	                onWsSocketTimeout(wsid,dataString,params);
				}
				break;
			default:
				onOtherMessage(wsid,dataString,params);// 数据格式不正确
				break;
			}
		}
		catch (Exception e)
		{
            // Any exception from the filter, a listener or a cast ends here: the toast lists wsid,
            // the params, the raw data and the cause message, the stack trace is printed, and
            // nothing is rethrown.
            int duraion = CONST_TOAST_TIIME;
            StringBuilder toast = new StringBuilder();
            toast.append(result.httpParams.wsid).append("\n").append(
            		result.httpParams).append("\n").append(result.data).append(
            				"\n").append(ThrowableUtil.getCauseMessage(e));
            Toast.makeText(mContext, toast.toString(), duraion).show();
            
            e.printStackTrace();
		}
        finally
        {
            // 垃圾回收（缓存）
            System.gc();
        }
	}

	/**
	 * 加载数据：启动 Async 线程任务
	 */
	public void load(Context context, String uuid,
			String action, String request_type, String method, String wsid,
			String encrypt_mode, Map param)
	{
		// load is submit with no data set, files or images.
		this.submit(context, uuid, action, request_type, method, wsid,
				encrypt_mode, param, null, null, null);
	}

	/**
	 * 保存数据：启动 Async 线程任务
	 */
	public final void save(Context context, String uuid,
			String action, String request_type, String method, String wsid,
			String encrypt_mode, Map param)
	{
		// The save overloads fill the missing arguments with null and end in the eleven-argument
		// save, which delegates to submit, so overriding submit changes both paths.
		this.save(context, uuid, action, request_type, method, wsid,
				encrypt_mode, param, null, null, null);
	}

	/**
	 * 保存数据：启动 Async 线程任务
	 */
	public final void save(Context context, String uuid,
			String action, String request_type, String method, String wsid,
			String encrypt_mode, Map param, List data)
	{
		this.save(context, uuid, action, request_type, method, wsid,
				encrypt_mode, param, data, null, null);
	}

	/**
	 * 保存数据：启动 Async 线程任务
	 */
	public void save(Context context, String uuid,
			String  action, String request_type, String method, String wsid,
			String encrypt_mode, Map param, List data,
			File[] files, List images)
	{
		submit(context, uuid, action, request_type, method, wsid,
				encrypt_mode, param, data, files, images);
	}

	/**
	 * 服务器次数提交数据：启动 Async 线程任务
	 */
	public final void submit(Context context, String uuid,
			String action, String request_type, String method, String wsid,
			String encrypt_mode, Map param)
	{
		// The shorter submit overloads pass null for the data, files and images they do not take.
		this.submit(context, uuid, action, request_type, method, wsid, encrypt_mode, param, null, null, null);
	}

	/**
	 * 服务器次数提交数据：启动 Async 线程任务
	 */
	public final void submit(Context context, String uuid,
			String action, String request_type, String method, String wsid,
			String encrypt_mode, Map param, List data)
	{
		this.submit(context, uuid, action, request_type, method, wsid,
				encrypt_mode, param, data, null, null);
	}

	/** 
	 * 服务器次数提交数据：启动 Async 线程任务。
	 * <br>- 根据参数创建 HttpParams, 再传到 HttpTask 执行处理。
	 * @param context 上下文
	 * @param request_type 请求方式：GET、POST、HTTPS-POST等，详见HttpRequest中
	 * @param wsid 请求的URL（主要指服务名称）
	 * @param encrypt_mode 加密方式
	 * @param param 传递的数据参数
	 * @param data 提交的数据集
	 * @param files 文件列表
	 * @param images 图片列表
	 */
	public void submit(Context context, String uuid,
			String action, String request_type, String method, String wsid,
			String encrypt_mode, Map param, List data, File[] files,
			List images)
	{
		// Each call builds fresh HttpParams and its own HttpTask, so concurrent requests share
		// only this object's listeners, filter and exit flag.
		HttpParams httpParams = new HttpParams();
		httpParams.uuid = uuid;
		httpParams.action = action;
		httpParams.request_type = request_type;
		httpParams.method = method;
		httpParams.wsid = wsid;
		httpParams.encrypt_mode = encrypt_mode;
		httpParams.param = param;
		httpParams.paramEx = null;
		httpParams.files = files;
		httpParams.data = data;
		httpParams.images = images;

		HttpTask task = new HttpTask(context, httpParams);
		// AsyncTask runs doInBackground off the main thread and onPostExecute on it, so
		// handleResult, the listeners and the toasts all run on the UI thread.
		task.execute();
	}

	/**
	 * Message Filter (doFilter method 在处理结果前 执行)
	 */
	public interface IMessageFilter {

	    /**
	     * 消息过滤
	     * @return 是否拦截，true拦截，false不拦截
	     */
	    boolean doFilter(HttpResult result);

	}

	/**
	 * 异步执行 Http 请求
	 */
	public class HttpTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * This context goes only to HttpAccess; toasts use the enclosing object's mContext.
		 */
		Context context;
		HttpParams httpParams;

		/**
		 * As an inner class the task calls the enclosing instance's onBuildParamPairs,
		 * onBuildHttpResult and handleResult, so overrides in a subclass of HttpRequest take
		 * effect here.
		 */
		public HttpTask(Context context, HttpParams httpParams)
		{
			this.context = context;
			this.httpParams = httpParams;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// The fallback reply decodes to code 15, so any exception while building parameters or
			// calling HttpAccess ends as a local error after its stack trace is printed.
			String result = "{result_code:" + 15 + "}";// 本地异常
			try
			{
				Map nvps = onBuildParamPairs(httpParams);//参数

				// request_type is checked for null only here; the later equalsIgnoreCase calls are
				// made on the constants, so a null fails each test and reaches the final doPost
				// branch.
				if (httpParams.request_type != null && HttpRequest.HTTP_REQUEST_GET.equalsIgnoreCase(httpParams.request_type))
				{
					result = HttpAccess.doGet(context, httpParams.wsid, nvps);
				}
				else if (HttpRequest.HTTPS_REQUEST_POST_BY_JSON.equalsIgnoreCase(httpParams.request_type))
				{
					result = HttpAccess.doHttpsPostByJson(context, httpParams.wsid, nvps);
				}
				else if (HttpRequest.HTTP_REQUEST_POST_BY_JSON.equalsIgnoreCase(httpParams.request_type))
				{
					result = HttpAccess.doHttpPostByJson(context, httpParams.wsid, nvps);
				}
				else if (HttpRequest.HTTPS_REQUEST_POST.equalsIgnoreCase(httpParams.request_type))
				{
					// HTTPS-POST and the plain POST fallback switch to the file-carrying overload
					// only when files is non-null; GET, the JSON posts and the web service ignore
					// files.
					if (httpParams.files == null)
					{
						result = HttpAccess.doHttpsPost(context, httpParams.wsid, nvps);
					}
					else
					{
						result = HttpAccess.doHttpsPost(context, httpParams.wsid, nvps,
								httpParams.files);
					}
				}
				else if (HttpRequest.HTTP_WEBSERVICE.equalsIgnoreCase(httpParams.request_type))
				{
					result = HttpAccess.doWebService(context, httpParams.wsid, nvps);
				}
				else
				{
					if (httpParams.files == null)
					{
						result = HttpAccess.doPost(context, httpParams.wsid, nvps);
					}
					else
					{
						result = HttpAccess.doPost(context, httpParams.wsid, nvps,
								httpParams.files);
					}
				}
	      
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String data)
		{
			// Cancelled tasks and tasks finishing after onDestroy are dropped here, before
			// parsing, so handleResult never runs for them.
			if (!isCancelled() && !mExitTasksEarly) {
				HttpResult result = onBuildHttpResult(httpParams, data);
				handleResult(result);		
			}
		}
	}

}

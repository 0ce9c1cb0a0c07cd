package org.brisarex.android.http;

/**
 * 一次请求的结果: result_code 与 data.
 */
public class HttpResult {
	public HttpParams httpParams;
	public int code;
	public Object data;
}

package com.lorratix.app.api;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.lorratix.app.base.BaseActivity;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;

/**
 * The screens' client for the API server: the brisarex HttpRequest gateway, one per screen.
 * Replies come back through the listeners set on it, tagged by the request's method name.
 */
public class ApiClient extends HttpRequest {

	/**
	 * A reply in the expected form (errorCode 0) with its text.
	 */
	public interface OnGetStringListener {
		void onGetString(String results, int errorCode);
	}

	/**
	 * A reply that is not in the expected form goes to onError with its code (16) and text.
	 */
	public interface OnOtherMessageListener {
		void onSuccess(int key, String value);

		void onError(int key, String err);
	}

	private static final int OTHER_MESSAGE = 16;

	public ApiClient(Context context) {
		super(context);
	}

	public HttpRequest setOnGetStringListener(final OnGetStringListener listener) {
		return setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			public void onGetString(String wsid, String result, HttpParams param) {
				listener.onGetString(result, 0);
			}
		});
	}

	public HttpRequest setOnOtherMessageListener(final OnOtherMessageListener listener) {
		return setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			public void onOtherMessage(String wsid, String msg, HttpParams param) {
				listener.onError(OTHER_MESSAGE, msg);
			}
		});
	}

	public HttpRequest setOnGetStringListener(final BaseActivity.OnGetStringListener listener) {
		return setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			public void onGetString(String wsid, String result, HttpParams param) {
				listener.onGetString(param.method, "json", result);
			}
		});
	}

	public HttpRequest setOnOtherMessageListener(final BaseActivity.OnOtherMessageListener listener) {
		return setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			public void onOtherMessage(String wsid, String msg, HttpParams param) {
				listener.onOtherMessage(OTHER_MESSAGE, 0, 0, msg);
			}
		});
	}

	/**
	 * Every load, save and submit ends here. A plain http url (as UrlBuilder gives when the
	 * api.base setting points the app at another server) cannot be opened as an
	 * HttpsURLConnection, so an HTTPS-* request to it is sent the plain http way.
	 */
	@Override
	public void submit(Context context, String uuid, String action, String request_type,
			String method, String wsid, String encrypt_mode, Map param, List data, File[] files,
			List images) {
		if (request_type != null && request_type.toUpperCase().startsWith("HTTPS-")
				&& wsid != null && wsid.startsWith("http:")) {
			request_type = request_type.substring("HTTPS-".length());
		}
		super.submit(context, uuid, action, request_type, method, wsid, encrypt_mode, param, data,
				files, images);
	}
}

package com.lorratix.app.api;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpRequest;

/**
 * The screens' client for the API server: the brisarex HttpRequest gateway, one per screen.
 * Replies come back through the listeners set on it, tagged by the request's method name.
 */
public class ApiClient extends HttpRequest {

	public ApiClient(Context context) {
		super(context);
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

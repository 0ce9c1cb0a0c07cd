package com.lorratix.app.net;

import android.content.Context;

import com.lorratix.baselib.http.ApiBase;

/**
 * Builds the API server's urls from relative paths such as "api/bskuser/RemoteLogin": plain
 * requests on the http base, login and account requests on the https base, and resource paths
 * (images, share pages) that the server returns on the http base. Both bases go through
 * ApiBase.rewrite, so the api.base setting points every V1 request at another server.
 */
public class UrlBuilder {

	private static final String BASE_URL = "http://203.0.113.10:8080/";
	private static final String HTTPS_BASE_URL = "https://203.0.113.10:8443/";

	private static String join(String base, String path) {
		String root = ApiBase.rewrite(base);
		if (!root.endsWith("/")) {
			root = root + "/";
		}
		return root + (path.startsWith("/") ? path.substring(1) : path);
	}

	public static String buildUrl(Context context, String path) {
		return join(BASE_URL, path);
	}

	public static String build(Context context, String path) {
		return buildUrl(context, path);
	}

	public static String getApiUrl(Context context, String path) {
		return buildUrl(context, path);
	}

	public static String buildHttpsUrl(Context context, String path) {
		return join(HTTPS_BASE_URL, path);
	}

	/**
	 * A full url is kept as it is; a relative one is put on the http base.
	 */
	public static String toFullUrl(Context context, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return buildUrl(context, url);
	}

	public static String buildResourceUrl(Context context, String url) {
		return toFullUrl(context, url);
	}

	public static String getImageUrl(Context context, String url) {
		return toFullUrl(context, url);
	}
}

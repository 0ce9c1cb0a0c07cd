package com.lorratix.app.net;

import android.content.Context;

import com.lorratix.app.session.UserSession;

import org.brisarex.android.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the parameters every request carries to a request's own ones: the app version, this
 * install's id as "mac" and the platform flag ("1", Android); plain requests also carry the
 * user's keytoken as "key" ("0_..." for a guest), which tells the server whose data it is.
 */
public class ParamBuilder {

	public static Map buildHttpsParams(Context context, Map params) {
		UserSession session = new UserSession(context);
		Map all = new HashMap();
		all.put("version", String.valueOf(AppUtil.getVersionCode(context)));
		all.put("mac", session.getUserId());
		all.put("flag", "1");
		if (params != null) {
			all.putAll(params);
		}
		return all;
	}

	public static Map buildParams(Context context, Map params) {
		Map all = buildHttpsParams(context, params);
		all.put("key", new UserSession(context).getKeyToken());
		return all;
	}

	public static Map build(Context context, Map params) {
		return buildParams(context, params);
	}
}

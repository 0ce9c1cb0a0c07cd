package com.lorratix.app.util;

import java.util.Map;

import org.brisarex.android.util.JSONUtil;

/**
 * A Weibo access token: the token, its lifetime in seconds and the user's uid.
 */
public class TokenInfo {

	private String accessToken = "";
	private String expiresIn = "";
	private String uid = "";

	public TokenInfo() {
	}

	public TokenInfo(String accessToken, String expiresIn, String uid) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.uid = uid;
	}

	/**
	 * From the token reply {access_token, expires_in, uid}; missing fields stay "".
	 */
	public static TokenInfo parse(String json) {
		Map map = JSONUtil.toSimpleMap(json);
		TokenInfo info = new TokenInfo();
		if (map != null) {
			info.accessToken = text(map, "access_token");
			info.expiresIn = text(map, "expires_in");
			info.uid = text(map, "uid");
		}
		return info;
	}

	private static String text(Map map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getUid() {
		return uid;
	}
}

/*
 * Stores a TokenInfo's three fields as strings in the private "weibo_token" preferences file.
 * readToken builds a new TokenInfo each time, with "" for fields never saved.
 */
package com.lorratix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Weibo access token in SharedPreferences; with none saved the token reads as "".
 */
public class TokenStore {

	private static final String PREFS_NAME = "weibo_token";

	public static TokenInfo readToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return new TokenInfo(prefs.getString("access_token", ""), prefs.getString("expires_in", ""),
				prefs.getString("uid", ""));
	}

	public static void saveToken(Context context, TokenInfo info) {
		// apply() lets a readToken call right after this one already see the saved values,
		// although the disk write finishes later.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("access_token", info.getAccessToken())
				.putString("expires_in", info.getExpiresIn())
				.putString("uid", info.getUid()).apply();
	}
}

/*
 * Writes info and error messages to Android's log under one fixed tag; String.valueOf turns a null
 * message into the text "null" instead of failing.
 */
package org.brisarex.android.util;

/**
 * 库内日志, 统一标签.
 */
public class Log {

	private static final String TAG = "brisarex";

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, String.valueOf(msg), tr);
	}
}

package com.lorratix.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a text. The screens call the same two jobs under
 * several names.
 */
public class ToastUtil {

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showToast(Context context, String text) {
		showText(context, text);
	}

	public static void showMessage(Context context, String text) {
		showText(context, text);
	}
}

package com.lorratix.app.widget;

import android.content.Context;

import com.lorratix.app.util.DialogUtil;

/**
 * The login screens' waiting dialog: the same progress dialog DialogUtil shows.
 */
public class LoadingDialog {

	public static void show(Context context, int messageId) {
		DialogUtil.showProgress(context, messageId);
	}

	public static void dismiss(Context context) {
		DialogUtil.dismissLoading(context);
	}
}

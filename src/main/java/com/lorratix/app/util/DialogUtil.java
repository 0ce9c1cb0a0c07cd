package com.lorratix.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorratix.app.R;
import com.lorratix.app.activity.login.LoginActivity;

/**
 * The screens' dialogs: a progress dialog (one at a time, closed by dismissLoading), the
 * "leave this page?" dialog and the "please log in" dialog.
 */
public class DialogUtil {

	private static ProgressDialog progressDialog;

	public static void showProgress(Context context, int messageId) {
		dismissLoading(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(messageId));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public static void showProgressDialog(Context context, int messageId) {
		showProgress(context, messageId);
	}

	public static void dismissLoading(Context context) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * Confirm finishes the activity; cancel only closes the dialog.
	 */
	public static void showExitDialog(final Activity activity, int titleId) {
		new AlertDialog.Builder(activity).setTitle(titleId)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * For a guest who opens a part that needs an account: confirm opens the login screen.
	 */
	public static void showLoginDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.notice)
				.setMessage(R.string.dialog_need_login)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("from", "intent_from_home");
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null).create().show();
	}
}

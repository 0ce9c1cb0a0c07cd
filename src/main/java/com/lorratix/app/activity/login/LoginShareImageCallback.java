package com.lorratix.app.activity.login;

import android.graphics.Bitmap;
import android.view.View;

import com.lorratix.app.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The last step of a login from the course list: the share QR code is kept (when it loads) and
 * the login screen closes.
 */
class LoginShareImageCallback extends SimpleImageLoadingListener {

	private final LoginActivity activity;

	LoginShareImageCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		ShareImageSaver.save(activity, activity.session, loadedImage);
		done();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		done();
	}

	private void done() {
		LoadingDialog.dismiss(activity);
		activity.confirmAndFinish();
	}
}

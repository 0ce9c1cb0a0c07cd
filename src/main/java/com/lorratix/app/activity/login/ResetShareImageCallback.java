package com.lorratix.app.activity.login;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The last step of a reset from the course list: the share QR code is kept (when it loads) and
 * the screen closes.
 */
class ResetShareImageCallback extends SimpleImageLoadingListener {

	private final ResetActivity activity;

	ResetShareImageCallback(ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		ShareImageSaver.save(activity, activity.session, loadedImage);
		activity.confirmAndFinish();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		activity.confirmAndFinish();
	}
}

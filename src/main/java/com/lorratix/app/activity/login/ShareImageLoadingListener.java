package com.lorratix.app.activity.login;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The last step of a registration from the course list: the share QR code is kept (when it
 * loads) and the screen closes.
 */
class ShareImageLoadingListener extends SimpleImageLoadingListener {

	private final RgsActivity activity;

	ShareImageLoadingListener(RgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		ShareImageSaver.save(activity, activity.session, loadedImage);
		activity.hideSoftInput();
		activity.finish();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		activity.hideSoftInput();
		activity.finish();
	}
}

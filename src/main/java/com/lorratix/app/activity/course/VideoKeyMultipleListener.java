package com.lorratix.app.activity.course;

import com.qcloud.player.ui.QCloudVideoView;

/**
 * VideoViewActivity's listener for the player's repeated key events; the player reports none.
 */
class VideoKeyMultipleListener implements QCloudVideoView.OnKeyMultipleListener {

	private final VideoViewActivity activity;

	VideoKeyMultipleListener(VideoViewActivity activity) {
		this.activity = activity;
	}
}

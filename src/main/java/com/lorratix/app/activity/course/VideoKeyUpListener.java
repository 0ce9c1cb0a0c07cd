package com.lorratix.app.activity.course;

import com.qcloud.player.ui.QCloudVideoView;

/**
 * VideoViewActivity's listener for the player's key releases; the player reports none.
 */
class VideoKeyUpListener implements QCloudVideoView.OnKeyUpListener {

	private final VideoViewActivity activity;

	VideoKeyUpListener(VideoViewActivity activity) {
		this.activity = activity;
	}
}

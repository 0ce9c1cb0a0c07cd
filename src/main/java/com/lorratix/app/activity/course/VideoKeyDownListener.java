package com.lorratix.app.activity.course;

import com.qcloud.player.ui.QCloudVideoView;

/**
 * VideoViewActivity's listener for the player's key presses; the player reports none.
 */
class VideoKeyDownListener implements QCloudVideoView.OnKeyDownListener {

	private final VideoViewActivity activity;

	VideoKeyDownListener(VideoViewActivity activity) {
		this.activity = activity;
	}
}

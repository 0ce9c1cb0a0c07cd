package com.lorratix.app.activity.course;

import com.qcloud.player.ui.QCloudVideoView;

/**
 * VideoViewActivity's listener for the player's full-screen toggles; the player reports none.
 */
class VideoFullscreenListener implements QCloudVideoView.OnToggleFullscreenListener {

	private final VideoViewActivity activity;

	VideoFullscreenListener(VideoViewActivity activity) {
		this.activity = activity;
	}
}

package com.lorratix.app.activity.course;

import com.qcloud.player.ui.QCloudVideoView;

/**
 * VideoViewActivity's listener for the player's long key presses; the player reports none.
 */
class VideoKeyLongPressListener implements QCloudVideoView.OnKeyLongPressListener {

	private final VideoViewActivity activity;

	VideoKeyLongPressListener(VideoViewActivity activity) {
		this.activity = activity;
	}
}

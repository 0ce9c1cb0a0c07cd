/*
 * Runnable that PublishEventTask posts to the publisher's handler after a resolution or bitrate
 * change. When run, it passes the publisher's config fields and video view to beautySurface.start.
 * It reads them at run time, so the values written just before posting are the ones applied.
 */
package com.tencent.rtmp;

final class BeautyConfigTask implements Runnable
{
	final PublishEventTask task;

	BeautyConfigTask(PublishEventTask task)
	{
		this.task = task;
	}
	/**
	 * Every argument comes from the config as it stands when the handler runs this, not when it
	 * was posted. The caller checked beautySurface and config for null before posting.
	 */
	public final void run()
	{
		// Restarts the beauty surface with the current push configuration
		this.task.publisher.beautySurface.start(this.task.publisher.config.mHardwareAccel, this.task.publisher.config.mFrontCamera, this.task.publisher.config.mVideoEncoderXMirror, this.task.publisher.config.mWatermark, this.task.publisher.config.mWatermarkX, this.task.publisher.config.mWatermarkY, this.task.publisher.videoView, this.task.publisher.config.mVideoResolution, this.task.publisher.config.mFrontCamera, this.task.publisher.config.mTouchFocus, this.task.publisher.config.mHomeOrientation, this.task.publisher.config.mVideoFPS, this.task.publisher.config.mVideoBitrate, this.task.publisher.config.mVideoEncodeGop, this.task.publisher.config.mEnableHighResolutionCapture);
	}
}

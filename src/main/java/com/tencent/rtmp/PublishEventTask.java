/*
 * Handles one publisher event, given as an id plus a Bundle, and then passes it to the push
 * listener. While publishing, events 1005 and 1006 apply a new resolution or bitrate to the active
 * capture path. Event -1310 forwards to onSurfaceLost, and 1103 reapplies the config with hardware
 * acceleration off. Apart from a 1005 event that lacks a valid resolution, each event then reaches
 * pushListener if one is set.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import com.tencent.rtmp.video.VideoSource;

final class PublishEventTask implements Runnable
{
	final TXLivePublisher publisher;
	final int eventId;
	final Bundle extras;

	PublishEventTask(TXLivePublisher publisher, int eventId, Bundle extras)
	{
		this.publisher = publisher;
		this.eventId = eventId;
		this.extras = extras;
	}
	public final void run()
	{
		// 1005 carries a new bitrate (EVT_PARAM1) and resolution (EVT_PARAM2)
		if ((this.eventId == 1005) && (this.publisher.isPublishing))
		{
			int i = this.extras.getInt("EVT_PARAM1", 0);
			int j = this.extras.getInt("EVT_PARAM2", -1);
			// A missing EVT_PARAM2 defaults to -1, so the event is dropped here and the listener
			// below is not notified either. A missing EVT_PARAM1 gives bitrate 0 instead.
			if (j < 0)
				return;
			if (this.publisher.config != null)
				this.publisher.config.mVideoResolution = j;
			if (this.publisher.config != null)
				this.publisher.config.mVideoBitrate = i;
			VideoSource.EncodeConfig encodeConfig;
			// Only one path is reconfigured, checked in this order: screen capture first, then the
			// beauty surface, then the raw buffer publisher.
			if (this.publisher.screenCapture != null)
			{
				encodeConfig = TXLivePublisher.buildEncodeConfig(this.publisher, false, false);
				this.publisher.screenCapture.setEncodeConfig(encodeConfig);
				TXLog.w("TXLivePublisher", "switch mScreenCapture resolution to " + j + ",bitrate to " + i);
			}
			else if ((this.publisher.beautySurface != null) && (this.publisher.config != null))
			{
				this.publisher.resetBeautyState();
				// The null check above was made before resetBeautyState, so the field is checked
				// again here and refilled from the video view before the calls below use it.
				if (this.publisher.beautySurface == null)
					this.publisher.beautySurface = this.publisher.videoView.getBeautySurfaceView();
				this.publisher.videoView.setUseBeautyView(true);
				// The restart is queued on the handler, while the beauty and whitening levels
				// below are set immediately, ahead of it.
				this.publisher.handler.post(new BeautyConfigTask(this));
				this.publisher.beautySurface.setBeautyLevel(this.publisher.config.mBeautyLevel);
				this.publisher.beautySurface.setWhiteningLevel(this.publisher.config.mWhiteningLevel);
				TXLog.w("TXLivePublisher", "switch mBeautySurface resolution to " + j + ",bitrate to " + i);
			}
			else if (this.publisher.rawPublisher != null)
			{
				// The raw path passes true, plus whether renderMode differs from 3. For example,
				// renderMode 3 gives (true, false) and renderMode 1 gives (true, true).
				encodeConfig = TXLivePublisher.buildEncodeConfig(this.publisher, true, this.publisher.renderMode != 3);
				this.publisher.rawPublisher.setEncodeConfig(encodeConfig);
				TXLog.w("TXLivePublisher", "switch mRawBufferPublisher resolution to " + j + ",bitrate to " + i);
			}
		}
		else if ((this.eventId == 1006) && (this.publisher.isPublishing))
		{
			int k = this.extras.getInt("EVT_PARAM1", 0);
			if (this.publisher.config != null)
				this.publisher.config.mVideoBitrate = k;
			// Unlike 1005, a bitrate-only change goes to every non-null path, not just the first
			// found.
			if (this.publisher.screenCapture != null)
			{
				this.publisher.screenCapture.setBitrate(k);
				TXLog.w("TXLivePublisher", "change mScreenCapture bitrate to " + k);
			}
			if (this.publisher.beautySurface != null)
			{
				this.publisher.beautySurface.setBitrate(k);
				TXLog.w("TXLivePublisher", "change mBeautySurface bitrate to " + k);
			}
			if (this.publisher.rawPublisher != null)
			{
				this.publisher.rawPublisher.setBitrate(k);
				TXLog.w("TXLivePublisher", "change mRawBufferPublisher bitrate to " + k);
			}
		}
		else if (this.eventId == -1310)
		{
			publisher.onSurfaceLost();
		}
		else if (this.eventId == 1103)
		{
			// Switches the stored config to software encoding and reapplies the whole config.
			this.publisher.config.setHardwareAcceleration(false);
			this.publisher.applyConfig(this.publisher.config);
		}
		if (this.publisher.pushListener != null)
		{
			// onPushStopped runs before the listener sees -1307, and it runs only when a listener
			// is set.
			if (this.eventId == -1307)
				TXLivePublisher.onPushStopped(this.publisher);
			this.publisher.pushListener.onPushEvent(this.eventId, this.extras);
		}
	}
}

/*
 * Runnable carrying a current and total count that calls the uploader's uploadCallback.onProgress
 * on whichever thread runs it.
 */
package com.tencent.rtmp.ugc.upload;

final class LongPairNotifyTask implements Runnable
{
	final long current;
	final long total;
	final UgcUploader uploader;

	LongPairNotifyTask(UgcUploader uploader, long current, long total)
	{
		this.uploader = uploader;
		this.current = current;
		this.total = total;
	}
	public final void run()
	{
		this.uploader.uploadCallback.onProgress(this.current, this.total);
	}
}

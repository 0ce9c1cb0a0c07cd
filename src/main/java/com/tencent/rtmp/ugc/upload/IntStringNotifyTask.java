/*
 * Runnable carrying an error code and message that calls the uploader's uploadCallback.onError on
 * whichever thread runs it.
 */
package com.tencent.rtmp.ugc.upload;

final class IntStringNotifyTask implements Runnable
{
	final int code;
	final String message;
	final UgcUploader uploader;

	IntStringNotifyTask(UgcUploader uploader, int code, String message)
	{
		this.uploader = uploader;
		this.code = code;
		this.message = message;
	}
	public final void run()
	{
		this.uploader.uploadCallback.onError(this.code, this.message);
	}
}

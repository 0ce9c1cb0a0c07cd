/*
 * Runnable carrying three strings that calls the uploader's uploadCallback.onResult on whichever
 * thread runs it, passing them in the same order.
 */
package com.tencent.rtmp.ugc.upload;

final class StringTripleNotifyTask implements Runnable
{
	final String first;
	final String second;
	final String third;
	final UgcUploader uploader;

	StringTripleNotifyTask(UgcUploader uploader, String first, String second, String third)
	{
		this.uploader = uploader;
		this.first = first;
		this.second = second;
		this.third = third;
	}
	public final void run()
	{
		this.uploader.uploadCallback.onResult(this.first, this.second, this.third);
	}
}

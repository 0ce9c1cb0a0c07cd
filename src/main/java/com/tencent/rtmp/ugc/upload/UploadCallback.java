/*
 * Receives upload outcomes from the notify tasks: an error code and message, progress counts, or
 * three result strings.
 */
package com.tencent.rtmp.ugc.upload;

public abstract interface UploadCallback
{
	public abstract void onError(int code, String message);

	public abstract void onProgress(long current, long total);

	public abstract void onResult(String first, String second, String third);
}

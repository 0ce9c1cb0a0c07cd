/*
 * Callback for UgcUploader's initial upload step. Both failure paths report error 1001, and a
 * response passing c() has g().d() handed to onInitResponse.
 */
package com.tencent.rtmp.ugc.upload;

import b.ai;

import com.tencent.rtmp.TXLog;

import java.io.IOException;

final class InitUploadCallback implements b.g
{
	final UgcUploader uploader;

	InitUploadCallback(UgcUploader uploader)
	{
		this.uploader = uploader;
	}

	public final void a(IOException exception)
	{
		TXLog.e("TVC-Client", "initUploadUGC->onFailure: " + exception.toString());
		UgcUploader.notifyError(this.uploader, 1001, exception.toString());
	}

	public final void a(ai response) throws IOException
	{
		// The error is reported and g() closed before the IOException is thrown, so the uploader
		// learns of the failure regardless of how the exception is handled.
		if (!response.c())
		{
			UgcUploader.notifyError(this.uploader, 1001, "HTTP Code:" + response.b());
			TXLog.e("TVC-Client", "initUploadUGC->http code: " + response.b());
			response.g().close();
			throw new IOException(String.valueOf(response));
		}
		UgcUploader.onInitResponse(this.uploader, response.g().d());
	}
}

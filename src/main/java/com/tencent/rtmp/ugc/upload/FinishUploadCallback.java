/*
 * Callback for UgcUploader's finish-upload step. Both failure paths report error 1005, and a
 * response passing c() has g().d() handed to onFinishResponse.
 */
package com.tencent.rtmp.ugc.upload;

import b.ai;

import com.tencent.rtmp.TXLog;

import java.io.IOException;

final class FinishUploadCallback implements b.g
{
	final UgcUploader uploader;

	FinishUploadCallback(UgcUploader ugcUploader) {
		uploader = ugcUploader;
	}

	public final void a(IOException iOException) {
		TXLog.i("TVC-Client", "FinishUploadUGC: fail" + iOException.toString());
		UgcUploader.notifyError(this.uploader, 1005, iOException.toString());
	}

	public final void a(ai response) throws IOException {
		// The uploader is notified with 1005 before g() is closed and the IOException is thrown,
		// so the error reaches the callback even though the exception propagates.
		if (!response.c()) {
			UgcUploader.notifyError(this.uploader, 1005, "HTTP Code:" + response.b());
			TXLog.e("TVC-Client", "FinishUploadUGC->http code: " + response.b());
			response.g().close();
			throw new IOException(String.valueOf(response));
		}
		TXLog.i("TVC-Client", "FinishUploadUGC Suc onResponse body : " + response.g().toString());
		UgcUploader.onFinishResponse(this.uploader, response.g().d());
	}
}

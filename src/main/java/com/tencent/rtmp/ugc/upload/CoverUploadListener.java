/*
 * Receives COS upload callbacks for the cover image and routes them to UgcUploader. Progress is
 * only logged, success passes the result to onCoverUploaded, cancel reports error 1007 and failure
 * reports error 1004.
 */
package com.tencent.rtmp.ugc.upload;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.tencent.rtmp.TXLog;

final class CoverUploadListener
	implements IUploadTaskListener
{
	final UgcUploader uploader;

	CoverUploadListener(UgcUploader uploader)
	{
		this.uploader = uploader;
	}

	public final void onProgress(COSRequest request, long current, long total)
	{
		TXLog.d("TVC-Client", "uploadCosCover->progress: " + current + "/" + total);
	}

	public final void onCancel(COSRequest request, COSResult result)
	{
		UgcUploader.notifyError(this.uploader, 1007, result.code + "|" + result.msg);
	}

	public final void onSuccess(COSRequest request, COSResult result)
	{
		// The cast relies on the COS client passing a PutObjectResult for this put request; any
		// other type throws ClassCastException.
		UgcUploader.onCoverUploaded(this.uploader, (PutObjectResult)result);
	}

	public final void onFailed(COSRequest request, COSResult result)
	{
		int i = 1004;
		// Code -1 yields a fixed message; any other code is sent as code|msg, so code 5 with msg
		// "x" gives "5|x".
		String str = result.code == -1 ? "upload cover failed!" : result.code + "|" + result.msg;
		UgcUploader.notifyError(this.uploader, i, str);
	}
}

/*
 * Receives COS upload callbacks for the video file submitted by VideoUploadThread and reports them
 * through that thread's uploader. Progress is forwarded, success passes the result to
 * onVideoUploaded, cancel reports error 1007 and failure reports error 1003.
 */
package com.tencent.rtmp.ugc.upload;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.tencent.rtmp.TXLog;

final class VideoUploadListener
	implements IUploadTaskListener
{
	final VideoUploadThread task;

	VideoUploadListener(VideoUploadThread task)
	{
		this.task = task;
	}

	public final void onProgress(COSRequest request, long current, long total)
	{
		UgcUploader.notifyProgress(this.task.uploader, current, total);
	}

	public final void onCancel(COSRequest request, COSResult result)
	{
		UgcUploader.notifyError(this.task.uploader, 1007, "Err:" + result.code + "|" + result.msg);
	}

	public final void onSuccess(COSRequest request, COSResult result)
	{
		TXLog.i("TVC-Client", "uploadCosVideo path onSuccess  ");
		// The cast relies on the COS client passing a PutObjectResult for this put request.
		UgcUploader.onVideoUploaded(this.task.uploader, (PutObjectResult)result);
	}

	public final void onFailed(COSRequest request, COSResult result)
	{
		TXLog.i("TVC-Client", "uploadCosVideo onFailed: " + result.code + "    " + result.msg);
		int i = 1003;
		// This uses the same message rule as the cover listener: code -1 gives a fixed text,
		// otherwise code|msg. Only the error number, 1003 here versus 1004, tells a video failure
		// from a cover failure.
		String str = result.code == -1 ? "upload video failed!" : result.code + "|" + result.msg;
		UgcUploader.notifyError(this.task.uploader, i, str);
	}
}

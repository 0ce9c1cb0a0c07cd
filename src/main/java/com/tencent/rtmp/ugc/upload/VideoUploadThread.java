/*
 * Thread that builds a COS put request for the local video from the uploader's bucket, remote
 * path, source path and sign, then submits it. Results come back through VideoUploadListener.
 */
package com.tencent.rtmp.ugc.upload;

import com.tencent.cos.model.PutObjectRequest;
import com.tencent.rtmp.TXLog;

final class VideoUploadThread extends Thread
{
	final UgcUploader uploader;

	VideoUploadThread(UgcUploader uploader)
	{
		this.uploader = uploader;
	}

	public final void run()
	{
		TXLog.i("TVC-Client", "uploadCosVideo:  cosBucket " + this.uploader.cosBucket + " cosVideoPath: " + this.uploader.cosVideoPath + "  path " + this.uploader.videoSource.getPath());
		PutObjectRequest request = new PutObjectRequest();
		request.setBucket(this.uploader.cosBucket);
		request.setCosPath(this.uploader.cosVideoPath);
		request.setSrcPath(this.uploader.videoSource.getPath());
		request.setSign(this.uploader.sign);
		request.setSliceFlag(true);
		request.setListener(new VideoUploadListener(this));
		// Submitted from this thread once started; the listener set above receives progress and
		// the final outcome.
		this.uploader.cosClient.putObject(request);
	}
}

/*
 * Plays a downloaded video full-screen with a MediaController, starting as soon as the screen is
 * created.
 */
package com.lorratix.app.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorratix.app.R;

public class DownLoadVideoViewActivity extends Activity {
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viedeo_view);
		intent=getIntent();
		VideoView vv = (VideoView) findViewById(R.id.vv);
		MediaController mc = new MediaController(this);

		vv.setMediaController(mc);
		mc.setMediaPlayer(vv);
     	// The path is the external storage root plus "/filedownloader/user/TEMPDir/" plus the
     	// "uri" extra, such as "(7)a.mp4".
     	vv.setVideoPath(Environment.getExternalStorageDirectory()+"/filedownloader/user/TEMPDir/"+intent.getStringExtra("uri"));
     	vv.requestFocus();
		vv.start(); 

	}

}

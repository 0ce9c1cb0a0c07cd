package com.lorratix.app.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * The screen's handler for app-state messages (what 0x1e, sent by AppStateReceiver): the
 * message text is shown on the screen that is open.
 */
public class MessageHandler extends Handler {

	static final int MSG_APP_STATE = 0x1e;

	private final BaseActivity activity;

	public MessageHandler(BaseActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_APP_STATE && msg.obj != null && !activity.isFinishing()) {
			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	}
}

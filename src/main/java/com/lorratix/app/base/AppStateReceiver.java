package com.lorratix.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local broadcast "appstate.message.ACTION" and passes its "message" extra to the
 * screen's handler as message 0x1e.
 */
public class AppStateReceiver extends BroadcastReceiver {

	private final BaseActivity activity;

	public AppStateReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.messageHandler.obtainMessage(MessageHandler.MSG_APP_STATE,
				intent.getStringExtra("message")).sendToTarget();
	}
}

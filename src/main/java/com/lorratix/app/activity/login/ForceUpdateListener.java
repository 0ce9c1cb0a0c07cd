package com.lorratix.app.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorratix.app.net.UrlBuilder;

import java.util.Map;

/**
 * A forced update: the new version's download page opens and the app does not go on.
 */
class ForceUpdateListener implements DialogInterface.OnClickListener {

	private final WelcomeActivity activity;
	private final Map<String, Object> versionMap;

	ForceUpdateListener(WelcomeActivity activity, Map<String, Object> versionMap) {
		this.activity = activity;
		this.versionMap = versionMap;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Object url = versionMap.get("downloadurl");
		if (url != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder.toFullUrl(activity, url.toString()))));
		}
		activity.finish();
	}
}

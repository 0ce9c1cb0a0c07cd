// Stand-in for the Umeng share SDK's UMShareAPI: there is no third-party sign-in service here, so
// getPlatformInfo answers at once through the listener with this device's account on the platform:
// a user id made of the platform and the device's ANDROID_ID, the platform's name, and no icon.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            Map<String, String> data = new HashMap<>();
            data.put("uid", platform.name().toLowerCase() + "-" + device);
            data.put("name", platform.name());
            data.put("iconurl", "");
            listener.onComplete(platform, 2, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

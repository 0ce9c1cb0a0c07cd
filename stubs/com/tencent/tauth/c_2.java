// Stand-in for the QQ open SDK's Tencent entry point under the obfuscated name MyWalletActivity
// uses (a = createInstance, share, handle result): a share reports a cancel through the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class c_2 {

    public static c_2 a(String appId, Context context) {
        return new c_2();
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public static void a(Intent data, IUiListener listener) {
    }
}

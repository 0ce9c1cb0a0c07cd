// Stand-in for the Umeng share SDK's UMImage: toByte() gives no bytes because nothing is sent
// anywhere.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }

    public byte[] toByte() {
        return new byte[0];
    }
}

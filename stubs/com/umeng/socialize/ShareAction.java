// Stand-in for the Umeng share SDK's ShareAction: collects the content; with no share service,
// share() reports a cancel through the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final ShareContent content = new ShareContent();
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    /**
     * Ignores the activity, which the Umeng ShareAction uses to open the share.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        content.mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        content.mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        content.mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.mMedia = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareContent getShareContent() {
        return content;
    }

    public void share() {
        if (callback != null) {
            callback.onCancel(platform);
        }
    }
}

// Stand-in for the Weibo SDK's IWeiboShareAPI: only declared as a field type, never called.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
}

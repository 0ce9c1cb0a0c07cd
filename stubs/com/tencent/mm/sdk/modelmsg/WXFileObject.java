// Stand-in for the WeChat SDK's WXFileObject: a shared local file.
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;
}

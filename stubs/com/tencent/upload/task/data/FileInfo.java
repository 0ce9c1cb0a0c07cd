// Stand-in for the Tencent cloud upload SDK's FileInfo: the uploaded file's address.
package com.tencent.upload.task.data;

public class FileInfo {
    public String url;
}

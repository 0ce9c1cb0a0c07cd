// Stand-in for the Tencent cloud upload SDK's Const: the file type UploadManager is created with.
package com.tencent.upload;

public class Const {
    public enum FileType {
        File
    }
}

/*
 * Holds one clip's local path, its path in cloud storage and, once known, its access url; played
 * clips have no local path, and the url is filled in later through setUrl.
 */
package com.lorratix.audiolib.bean;

/**
 * 一段语音：本地文件路径、云端路径，上传或加载后的访问地址
 */
public class CloudAudioBean {

    private String filePath;
    private String cloudFilePath;
    private String url;

    public CloudAudioBean(String filePath, String cloudFilePath) {
        this.filePath = filePath;
        this.cloudFilePath = cloudFilePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCloudFilePath() {
        return cloudFilePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds the app version reply: a version string, a download url and the update notes text.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

/**
 * 热更新
 */
public class Update extends BaseResponseData {
    public UpdateData result;

    public class UpdateData {
        public UpdateInfo versionInfo;

        public class UpdateInfo {
            public String version;
            public String downloadUrl; //app下载地址
            public String updateContent;
        }
    }
}

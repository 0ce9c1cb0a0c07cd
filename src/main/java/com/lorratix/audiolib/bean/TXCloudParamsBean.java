/*
 * Server reply that carries the cloud appId and sign nested under result, which may be absent.
 */
package com.lorratix.audiolib.bean;

import com.lorratix.baselib.domain.BaseResponseData;

/**
 * 腾讯云上传参数（v2/bucket/sign）：appId 和签名
 */
public class TXCloudParamsBean extends BaseResponseData {

    public TXCloudParams result;

    public class TXCloudParams {
        public String appId;
        public String sign;
    }
}

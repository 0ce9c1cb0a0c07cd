/*
 * Status codes for network responses. The success code alone is a String, so RequestTask compares
 * it with equals against the response code.
 */
package com.lorratix.baselib.constants;

/**
 * 网络请求状态
 */
public class NetStatusCode {

    //100  另一设备已经登录
    public static final int MULTI_ACCOUNT_LOGIN = 100;

    //500  服务器端异常
    public static final int SERVER_ERROR = 500;

    //400  参数错误
    public static final int PARAMS_ERROR = 400;

    public static final String REQUEST_OK = "200";

    //0    异常 可能是其他异常
    public static final int OTHER_ERROR = 0;


}

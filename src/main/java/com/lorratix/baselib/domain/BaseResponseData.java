package com.lorratix.baselib.domain;

/**
 * Common reply fields: code "200" means success, 100 means the account logged in elsewhere.
 */
public class BaseResponseData {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

package com.lorratix.baselib.protocal;

/**
 * UPDATE uploads files as a multipart POST.
 */
public enum HttpMethod {
    GET, POST, UPDATE
}

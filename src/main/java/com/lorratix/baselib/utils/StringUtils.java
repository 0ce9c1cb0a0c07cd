package com.lorratix.baselib.utils;

import java.util.Map;
import java.util.TreeMap;

public class StringUtils {

    /**
     * The url with its params in key order, so the same request always gives the same key.
     */
    public static String getCacheKeyFromUrl(String url, Map<String, String> params) {
        return params == null ? url : url + new TreeMap<>(params);
    }
}

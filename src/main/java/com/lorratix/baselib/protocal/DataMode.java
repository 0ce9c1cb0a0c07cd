package com.lorratix.baselib.protocal;

/**
 * Where a request takes its data: the server, the cache, or the server with the cache updated.
 */
public enum DataMode {
    DATA_FROM_NET, DATA_FROM_CACHE, DATA_UPDATE_CACHE
}

package com.lorratix.baselib.protocal;

/**
 * The thread the request callbacks run on.
 */
public enum ThreadType {
    MAIN_THREAD, SYNC_THREAD
}

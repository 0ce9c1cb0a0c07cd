package com.lorratix.baselib.protocal;

/**
 * State of a list's load-more footer.
 */
public enum HasMoreStatus {
    HAS_MORE, NO_MORE, LOAD_FAILED
}

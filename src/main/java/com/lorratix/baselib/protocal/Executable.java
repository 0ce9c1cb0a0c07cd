package com.lorratix.baselib.protocal;

import java.util.concurrent.Future;

/**
 * A request that runs on the thread pool.
 */
public interface Executable {

    Executable execute();

    void cancel();

    Future submit();
}

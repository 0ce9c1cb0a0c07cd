/*
 * Hands out one lazily created pool of five worker threads that requests share; getThreadProxyPool
 * is synchronized so that concurrent first calls still create one pool.
 */
package com.lorratix.baselib.utils;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for the requests.
 */
public class ThreadMananger {

    private static ThreadProxyPool threadProxyPool;

    public static synchronized ThreadProxyPool getThreadProxyPool() {
        if (threadProxyPool == null) {
            threadProxyPool = new ThreadProxyPool(5);
        }
        return threadProxyPool;
    }

    public static class ThreadProxyPool {

        private final ThreadPoolExecutor executor;

        ThreadProxyPool(int size) {
            // Core and maximum size are equal and the queue is unbounded, so at most size tasks
            // run at once and the rest wait instead of being rejected.
            executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            // Idle threads, core threads included, end after 30 seconds, so an unused pool holds
            // no threads.
            executor.allowCoreThreadTimeOut(true);
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }

        public Future submit(Runnable runnable) {
            return executor.submit(runnable);
        }

        /**
         * Drops the task if it still waits in the queue.
         */
        public void cancel(Runnable runnable) {
            // remove matches the exact object in the queue, which is the runnable itself for
            // execute; submit queues a wrapping FutureTask instead, which the returned Future
            // cancels.
            executor.remove(runnable);
        }
    }
}

/*
 * Hands single tasks to background threads. Each executor call builds a new pool whose only worker
 * ends after idling, while executeByThread instead starts a plain thread running a FutureTask.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleThreadPoolExecutorUtil {
    /**
     * The name format has no counter, so every thread it makes is named SingleThreadExecutor-1.
     */
    private static final ThreadFactory namedThreadFactory = new ThreadFactoryBuilder()
            .setNameFormat("SingleThreadExecutor" + "-1").build();

    /**
     * 每次调用都新建一个单线程线程池
     */
    public static ExecutorService getSingleThreadExecutor() {
        // The pool has zero core threads and at most one worker, which exits 30 ms after going
        // idle. Its queue holds one task, and a task beyond that is rejected with
        // RejectedExecutionException.
        return new ThreadPoolExecutor(0, 1, 30L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1),
                namedThreadFactory,
                new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 线程池执行一个 callable 任务
     */
    public static <T> Future<T> submitBySingleThreadExecutor(Callable<T> callable) {
        return getSingleThreadExecutor().submit(callable);
    }

    /**
     * 线程池执行一个 Runnable 任务
     */
    public static void executeBySingleThreadExecutor(Runnable runnable) {
        getSingleThreadExecutor().execute(runnable);
    }

    public static Future submitBySingleThreadExecutor(Runnable runnable) {
        return getSingleThreadExecutor().submit(runnable);
    }

    public static FutureTask executeByThread(Callable callable) {
        FutureTask future = new FutureTask(callable);
        new Thread(future).start();
        return future;
    }
}

/*
 * Runs recurring jobs grouped by their interval in seconds. Each distinct interval gets one
 * fixed-rate schedule on a four-thread scheduler, and every interval that schedule submits each
 * Callable registered for the interval to a worker pool. Interval minus one seconds after a round
 * is submitted, a check cancels any future from that round that is still not done, without
 * interrupting it. Jobs come in through addRecurringTask or addRecurringCallable, and the Callable
 * they return is the handle that removeTask takes.
 */
package com.evravex.ipfcst.dataexchange.container;

import cn.hutool.core.thread.ThreadFactoryBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.ehcache.transaction.TransactionException;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.QueryTimeoutException;
import org.springframework.orm.jpa.JpaSystemException;

/**
 * 循环任务容器.
 */
public class RecurringTaskContainer {
    private RecurringTaskContainer() {
    }

    /**
     * 内部类来实现延迟加载
     */
    private static class LazyHolder {
        private static final RecurringTaskContainer INSTANCE = new RecurringTaskContainer();
    }

    /**
     * 获取单例对象调用这个方法
     *
     * @return
     */
    public static final RecurringTaskContainer getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static final Logger log = LoggerFactory.getLogger(RecurringTaskContainer.class);

    /**
     * 循环任务计算线程池
     */
    private static final ExecutorService calculatorThread = new ThreadPoolExecutor(15, 1000,
            60, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            new ThreadFactoryBuilder().setNamePrefix("MyRecurringTaskThread-").build());

    /**
     * 定时任务调度线程
     */
    private static final ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(4,
            new ThreadFactoryBuilder().setNamePrefix("MyRecurringManagerThread-").build());

    /**
     * 存放任务{时间间隔,<任务,任务描述>}
     */
    private Map<Integer, Map<Callable, String>> tasks = new ConcurrentHashMap<>();

    /**
     * 存放任务
     *
     * @param interval 执行任务的时间间隔(s)
     * @param describe 任务描述
     * @param task     任务
     * @return
     */
    public synchronized <T> Callable addRecurringCallable(Integer interval, String describe, Callable<T> task) {
        // Intervals below 2 seconds are rejected with RuntimeException, and 2 is accepted.
        if (interval < 2) {
            throw new RuntimeException("该工具不允许执行3s以下间隔的任务");
        }
        log.info("循环任务池添加任务-{}", describe);
        // The first task at a new interval creates that interval's map and starts its schedule,
        // and later tasks join the existing map. Because the method is synchronized, two first
        // additions for the same interval cannot start two schedules.
        if (getTasks().containsKey(interval)) {
            getTasks().get(interval).put(task, describe);
        } else {
            Map<Callable, String> map = new ConcurrentHashMap<>();
            map.put(task, describe);
            getTasks().put(interval, map);
            startScheduledTask(interval);
        }
        // The returned task is the map key, so removal needs this exact object; adding it again at
        // the same interval only replaces its description.
        return task;
    }

    public interface Task4Recurring<T> {
        T task() throws Exception;
    }

    /**
     * 存放任务
     * @param interval 执行任务的时间间隔(s)
     * @param describe 任务描述
     * @param task 任务
     * @param <T>
     * @return
     */
    public  <T> Callable addRecurringTask(Integer interval, String describe, Task4Recurring<T> task) {
        if (interval < 2) {
            throw new RuntimeException("该工具不允许执行3s以下间隔的任务");
        }
        // Wraps the task so database timeouts are logged and rethrown as RuntimeException and
        // other exceptions are logged and rethrown. The exception ends up in that round's Future,
        // and the schedule keeps running.
        Callable<T> callable = ()->{
            try {
                return task.task();
            }catch (QueryTimeoutException |JpaSystemException| TransactionException e){
                log.error("数据库执行超时，取消sql执行");
                throw  new RuntimeException("数据库执行超时，取消sql执行");
            }catch (Exception e){
                log.error("定时任务本身产生异常",e);
                throw e;
            }
        };
        // The wrapper is what gets registered and returned, not the caller's Task4Recurring, so
        // callers must keep this return value in order to remove the job.
        return addRecurringCallable(interval, describe, callable);
    }

    /**
     * 移除任务
     *
     * @param interval
     * @param task
     */
    public void removeTask(Integer interval, Callable task) {
        // Does nothing when the interval has no map or the task is not in it.
        if (getTasks().containsKey(interval)) {
            getTasks().get(interval).remove(task);
        }
    }


    /**
     * 获取存储任务的双层Map对象
     *
     * @return
     */
    private synchronized Map<Integer, Map<Callable, String>> getTasks() {
        return tasks;
    }

    /**
     * 移除任务,需要遍历查找容器中的任务然后进行移除
     *
     * @param task
     */
    public void removeTask(Callable task) {
        // Scans the intervals and removes the task from the first map that contains it. The
        // interval's schedule keeps running even when its map ends up empty.
        for (Integer key : getTasks().keySet()) {
            if (getTasks().get(key).containsKey(task)) {
                log.info("循环任务池移除任务-{}", getTasks().get(key).get(task));
                getTasks().get(key).remove(task);
                break;
            }
        }
    }

    /**
     * 开始一个定时任务,循环执行存放的任务
     *
     * @param interval
     */
    public void startScheduledTask(Integer interval) {
        // The initial delay of 0 runs the first round at once. The map is read again each round,
        // so tasks added or removed take effect from the next round.
        scheduledThreadPool.scheduleAtFixedRate(() -> {
            Map<Future, String> futures = new HashMap<>();
            DateTime startTime = DateTime.now();
            Map<Callable, String> map = getTasks().get(interval);
            // 任务提交
            Future future = null;
            for (Callable c : map.keySet()) {
                try {
                    // The worker pool runs 15 core threads and up to 1000 over a SynchronousQueue,
                    // so each submission needs a free or new thread; beyond that it throws
                    // RejectedExecutionException, which the catch below logs.
                    future = calculatorThread.submit(c);
                    futures.put(future, map.get(c));
                } catch (Exception e) {
                    if (e instanceof RejectedExecutionException) {
                        log.error("提交任务过多超过排序队列长度，任务被拒绝");
                    } else {
                        log.error("执行循环任务时发生异常", e);
                    }
                }
            }

            // 任务检查
            scheduledThreadPool.schedule(() -> {
                        // This check runs interval minus one seconds after submission, before the
                        // next round; for example, with interval 5 it runs at 4 seconds, and with
                        // 2 at 1 second. cancel(false) marks an unfinished future cancelled but
                        // does not interrupt a job that is already running.
                        log.debug("检查{}S循环任务执行情况，共提交{}个任务,任务提交时间{}", interval, futures.size(),startTime.toString("HH:mm:ss:SSS"));
                        Iterator<Future> iter = futures.keySet().iterator();
                        while (iter.hasNext()) {
                            try {
                                Future future1 = iter.next();
                                if (!future1.isDone()) {
                                    log.info("发现未完成的超时任务{}，任务提交时间为{},取消该任务", futures.get(future1),startTime.toString("HH:mm:ss:SSS"));
                                    future1.cancel(false);
                                }
                            } catch (Exception e) {
                                log.error("检查任务完成情况时发生异常{}", interval, e);
                            }
                        }
                    }

                    , interval - 1, TimeUnit.SECONDS);
        }, 0, interval, TimeUnit.SECONDS);

    }
}

/*
 * Lazily creates three process-wide executors: a fixed pool of five threads, a fixed pool of three
 * for downloads, and an unbounded global pool. Each getter uses double-checked locking on its own
 * lock object with a volatile field, so concurrent first calls build one executor per kind. The
 * stop methods shut a pool down but leave its field set. The getter then keeps returning that
 * shut-down executor, which rejects new tasks.
 */
package com.lorrimex.android.kone.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolFactory {
    private static final Object syncObjPrior = new Object();
    private static final Object syncObjGlobal = new Object();
    private static final Object syncObjDown = new Object();

    private volatile static ExecutorService priorExecutorService = null;

    private volatile static ExecutorService downloadExecutorService = null;
    private volatile static ThreadPoolExecutor globalPoolExecutor = null;

    /**
     * Core threads stay alive when idle; only threads above this count end after KEEP_ALIVE
     * seconds.
     */
    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
    private static final int KEEP_ALIVE = 10;

    /**
     * A SynchronousQueue holds no tasks, so a submit with no idle thread starts a new one. On 4
     * cores, 10 concurrent long tasks run on 10 threads, and the 6 extra threads exit after 10
     * idle seconds.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new SynchronousQueue<>();

    private ThreadPoolFactory() {
    }

    /**
     * 获得一个Prior线程池，指定为5个线程
     *
     * @return ExecutorService实例
     */
    public static ExecutorService getPriorInstance() {
        if (priorExecutorService == null) {
            synchronized (syncObjPrior) {
                if (priorExecutorService == null) {
                    priorExecutorService = Executors.newFixedThreadPool(5);
                }
            }
        }
        return priorExecutorService;
    }

    /**
     * 获得一个下载线程池，指定为3个线程
     *
     * @return ExecutorService实例
     */
    public static ExecutorService getDownloadInstance() {
        if (downloadExecutorService == null) {
            synchronized (syncObjDown) {
                if (downloadExecutorService == null) {
                    downloadExecutorService = Executors.newFixedThreadPool(3);
                }
            }
        }
        return downloadExecutorService;
    }

    /**
     * 获得一个可添加线程个数无限制线程池，采用SynchronousQueue实现
     *
     * @return ExecutorService实例
     */
    public static ThreadPoolExecutor getGlobalInstance() {
        if (globalPoolExecutor == null) {
            synchronized (syncObjGlobal) {
                if (globalPoolExecutor == null) {
                    globalPoolExecutor = new ThreadPoolExecutor(
                            CORE_POOL_SIZE,
                            MAXIMUM_POOL_SIZE,
                            KEEP_ALIVE,
                            TimeUnit.SECONDS,
                            sPoolWorkQueue
                    );
                }
            }
        }
        return globalPoolExecutor;
    }

    /**
     * Requires an earlier getPriorInstance call, since the field is null until then.
     */
    public static void stopPriorThread() {
        priorExecutorService.shutdown();
    }

    public static void stopDownlodThread() {
        downloadExecutorService.shutdown();
    }

}

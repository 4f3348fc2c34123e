package com.dravilia.net.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建线程池
 */
public class ThreadPoolExecutorFactory {

    // 队列容量
    private static final int QUEUE_COUNT = 128;

    // CPU数量
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    // RUNNING核心线程数量
    private static int CORE_POOL_SIZE = CPU_COUNT + 1;

    // 最大线程数
    private static int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    // 闲置线程存活时间
    private static int KEEP_ALIVE_TIME = 60;

    // 线程优先级
    private static int TH_PRIORITY = 5;

    private static ThreadPoolExecutor threadPoolExecutor;

    public static ThreadPoolExecutor createExecutor(int priority, int initThreadCount, int maxThreadCount, int aliveTime, int queueCount) {
        BlockingQueue<Runnable> workQueue = null;
        // 指定队列有界 或 无界
        if (queueCount > 0) {

            workQueue = new LinkedBlockingQueue<Runnable>(queueCount);
        } else {

            workQueue = new LinkedBlockingQueue<Runnable>();
        }
        NetworkThreadFactory threadFactory = new NetworkThreadFactory(priority);
        // With a bounded queue, threads beyond initThreadCount start only once the queue is full.
        // With an unbounded queue (queueCount <= 0) the pool never grows past initThreadCount, so
        // maxThreadCount has no effect. Example: on 4 CPUs the default pool has 5 core threads, 9
        // at most, and a queue of 128.
        return new ThreadPoolExecutor(initThreadCount, maxThreadCount, aliveTime, TimeUnit.SECONDS, workQueue, threadFactory);
    }

    /**
     * Builds one shared pool on first use. It is synchronized so that concurrent first calls get
     * the same instance.
     */
    public static synchronized ThreadPoolExecutor getDefaultThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            threadPoolExecutor = createExecutor(TH_PRIORITY, CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, QUEUE_COUNT);
        }

        return threadPoolExecutor;
    }

    private static class NetworkThreadFactory implements ThreadFactory {

        private int priority;

        public NetworkThreadFactory(int priority) {
            this.priority = priority;
        }

        // 线程编号计数
        private static final AtomicInteger thIndex = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter is static, so thread numbers keep rising across every pool this class
            // creates.
            int index = thIndex.getAndIncrement();
            Thread thread = new Thread(r, "MNet Thread:" + index);
            thread.setPriority(priority);
            return thread;
        }

    }
}

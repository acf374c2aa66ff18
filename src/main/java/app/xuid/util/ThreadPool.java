/*
 * Shared executor for xuid background work. With core size 0 and an unbounded queue, the first
 * task starts the single worker and later tasks wait behind it, so they run in submission order.
 */
package app.xuid.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * xuid sdk 的后台线程: one worker, idle threads end after 30 s.
 */
public abstract class ThreadPool {
    public static final ExecutorService executor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "xuid-worker"));
}

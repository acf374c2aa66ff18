/*
 * Supplies one shared Dispatcher, created on first call to defaultDispatcher, that runs each
 * GuardedTask on an unbounded thread pool unless its request is already canceled. Each submitted
 * Future is recorded in a list keyed by the request's lock object.
 */
package com.ximalaya.ting.httpclient;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class Dispatchers {
    public static Dispatcher defaultDispatcher() {
        return DefaultDispatcherHolder.instance;
    }

    public static abstract class DefaultDispatcherHolder {
        public static final Dispatcher instance = new Dispatcher() {
            // With zero core threads and a SynchronousQueue, each submit reuses an idle thread or
            // starts a new one; idle threads end after ten seconds.
            public ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            // Weak keys let an entry drop once its lock object is otherwise unreferenced.
            public WeakHashMap pendingFutures = new WeakHashMap();

            @Override
            public void enqueue(GuardedTask task) {
                // Holding the request lock keeps the cancel check and submit together against
                // other code synchronizing on that lock.
                synchronized (task.request.lock) {
                    if (!task.request.isCanceled()) {
                        Future future = executor.submit(task);
                        // WeakHashMap is not thread-safe, so every access locks the map itself.
                        synchronized (pendingFutures) {
                            ArrayList futures = (ArrayList) pendingFutures.get(task.request.lock);
                            if (futures == null) {
                                futures = new ArrayList();
                                pendingFutures.put(task.request.lock, futures);
                            }
                            futures.add(future);
                        }
                        return;
                    }
                }
            }
        };
    }
}

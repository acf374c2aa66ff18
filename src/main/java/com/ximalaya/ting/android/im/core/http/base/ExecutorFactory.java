/*
 * Builds single-thread executors whose one worker thread carries a caller-given name, so submitted
 * tasks run one at a time in submission order.
 */
package com.ximalaya.ting.android.im.core.http.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class ExecutorFactory {

    public static ExecutorService createSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name);
            }
        });
    }
}

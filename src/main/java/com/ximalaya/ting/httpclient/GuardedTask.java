/*
 * Pairs a request with the work to do for it, so that tasks sharing one lock object run one at a
 * time.
 */
package com.ximalaya.ting.httpclient;

// Runs the task under the request's lock unless the request was canceled
public class GuardedTask implements Runnable {
    public final HttpRequest request;
    public final Runnable task;

    public GuardedTask(HttpRequest request, Runnable task) {
        this.request = request;
        this.task = task;
    }

    @Override
    public void run() {
        // Because the flag is read under the lock, a cancel made under the same lock before this
        // point stops the task.
        synchronized (request.lock) {
            if (!request.isCanceled()) {
                task.run();
                return;
            }
        }
    }
}

/*
 * Contract for handing a guarded request task to whatever runs it.
 */
package com.ximalaya.ting.httpclient;

public interface Dispatcher {
    void enqueue(GuardedTask task);
}
